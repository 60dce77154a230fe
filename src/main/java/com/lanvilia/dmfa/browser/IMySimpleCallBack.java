/*
 * One-method callback; MyAutoCompleteTextView calls it with null on back release.
 */
package com.lanvilia.dmfa.browser;

public interface IMySimpleCallBack {
    void callBack(Object data);
}
