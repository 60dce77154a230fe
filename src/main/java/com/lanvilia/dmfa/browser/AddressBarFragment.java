/*
 * Provides the same address bar as an in-place fragment that the host opens and closes through
 * sendToFragment with the keys "addressBarOpen" and "addressBarClose". A chosen URL goes back to
 * the host via sendToActivity with the key "addressBarSendUrl". The visibility of rootView is the
 * only open/closed state. closeBar hides the view and dismisses the soft keyboard, and every
 * submit goes through sendUrl, which closes the bar first. The fragment is also the text view's
 * IMySimpleCallBack, so back pressed while the keyboard is up closes the bar. onCreateView must
 * have run before sendToFragment, because it sets rootView and addressBarText.
 */
package com.lanvilia.dmfa.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

import java.util.Observable;

public class AddressBarFragment extends MyFragment implements IMySimpleCallBack {
    
    private View rootView;
    private MyAutoCompleteTextView addressBarText;
    
    /**
     * Returns null for every key; a null or unknown key does nothing.
     */
    @Override
    public Object sendToFragment(Object data, String key) {
        
        if (key != null) {
            if (key.equals("addressBarClose")) {
                closeBar();
            } else if (key.equals("addressBarOpen")) {
                openBar();
                if (data != null) {
                    // data must be a String, or the cast throws ClassCastException.
                    addressBarText.setText((String) data);
                    addressBarText.requestFocus();
                    // The Runnable is queued on the current thread's Looper, so it runs after this
                    // call has made the bar visible and requested focus.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // simula un click che forza l'apertura della text box e la visualizzazione
                            // dell'elenco dei siti visitati contenenti subs-str-url
                            addressBarText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            addressBarText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                        }
                    }, 50);
                }
            }
        }
        
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Uses the same layout and view IDs as AddressBarActivity.
        rootView = inflater.inflate(R.layout.address_bar_fragment_layout, container, false);
        
        // appData is inherited from MyFragment and filled lazily here.
        if (appData == null) {
            appData = AD.getInstance(getActivity().getBaseContext());
        }
        
        addressBarText = (MyAutoCompleteTextView) rootView.findViewById(R.id.address_bar_autotext_activity);
        
        // Receives the back-key callback from the text view; see callBack below.
        addressBarText.callBack = this;
        
        ImageView clearUrlTextButton = (ImageView) rootView.findViewById(R.id.address_bar_autotext_activity_clearbtn);
        
        clearUrlTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBarText.setText("");
            }
        });
        
        SuggestArrAdapter adapter = new SuggestArrAdapter(appData.appContext, R.layout.suggestions_list, appData.visitedSites);
        
        addressBarText.setThreshold(0);
        addressBarText.setAdapter(adapter);
        // Selection handling matches AddressBarActivity (row 0 may get a search-site prefix from
        // the 1-based preference), but the result goes to the host through sendUrl instead of an
        // activity result.
        addressBarText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                
                if (position == 0) {
                    String query = adapterView.getItemAtPosition(0).toString();
                    int selectedIndex = appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);
                    
                    if (selectedIndex > 0) {
                        
                        String searchStr = appData.searchSites.get(selectedIndex - 1).url;
                        addressBarText.setText(searchStr + query);
                        sendUrl(addressBarText.getText().toString());
                    } else {
                        addressBarText.setText(query);
                        sendUrl(addressBarText.getText().toString());
                    }
                } else {
                    String query = adapterView.getItemAtPosition(position).toString();
                    addressBarText.setText(query);
                    sendUrl(addressBarText.getText().toString());
                }
            }
        });
        
        addressBarText.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressBarText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        
        addressBarText.setSelectAllOnFocus(true);
        
        addressBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // As in the activity, text containing "youtube" is not sent, yet the action is
                // consumed.
                if (!addressBarText.getText().toString().contains("youtube")) {
                    sendUrl(addressBarText.getText().toString());
                }
                return true;
            }
        });
        
        return rootView;
    }
    
    /**
     * Returns true when back was used to close an open bar, and false to let the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (isBarVisible()) {
            closeBar();
            return true;
        } else {
            return false;
        }
    }
    
    private void closeBar() {
        
        // The keyboard is hidden twice. The first call uses whichever activity view has focus, if
        // any. The second uses the field's own window token, which still works when nothing is
        // focused.
        rootView.setVisibility(View.GONE);
        
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) appData.appContext.getSystemService(appData.appContext.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        
        InputMethodManager imm = (InputMethodManager) appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && addressBarText != null) {
            imm.hideSoftInputFromWindow(addressBarText.getWindowToken(), 0);
        }
        
    }
    
    private void openBar() {
        rootView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Any visibility other than VISIBLE, including INVISIBLE, counts as closed.
     */
    public boolean isBarVisible() {
        if (rootView.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }
    
    /**
     * Observer updates are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
    }
    
    /**
     * Closing first means the bar is gone and the keyboard hidden whenever the host receives a
     * URL; mActivity is inherited.
     */
    private void sendUrl(String url) {
        closeBar();
        mActivity.sendToActivity(url, "addressBarSendUrl");
    }

    // callbacks vengono eseguiti da uno di questi modi :
    //      dal MyAutoCompleteTextView quando si preme il tasto per chiudere la tastiera ( in questo caso la tastiera è gia' stata chiusa )
    @Override
    public void callBack(Object data) {
        // Runs only when the bar is open, so repeated back callbacks have no further effect.
        if (isBarVisible()) {
            closeBar();
        }
    }
}
