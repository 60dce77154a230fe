/*
 * Shows a full-screen address bar and returns the chosen address to its caller through the
 * activity result under the "url" extra. The field is prefilled from the "currentText" extra and
 * suggests entries from the shared visited-site list. Picking a suggestion or pressing Go sets
 * RESULT_OK and finishes. Back returns the current text with RESULT_CANCELED, and losing focus
 * simply finishes. Every exit goes through the overridden finish, which removes the transition
 * animation.
 */
package com.lanvilia.dmfa.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

public class AddressBarActivity extends Activity {
    
    private AD appData;
    private MyAutoCompleteTextView addressBarText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // AD.getInstance supplies the shared context, preferences, visited sites and search sites
        // that the rest of onCreate reads.
        if (appData == null) {
            appData = AD.getInstance(getBaseContext());
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.address_bar_fragment_layout);
        
        addressBarText = (MyAutoCompleteTextView) findViewById(R.id.address_bar_autotext_activity);
        
        ImageView clearUrlTextButton = (ImageView) findViewById(R.id.address_bar_autotext_activity_clearbtn);
        
        clearUrlTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBarText.setText("");
            }
        });
        
        Bundle extras = getIntent().getExtras();
        
        // Without extras the field starts empty.
        if (extras != null) {
            addressBarText.setText(extras.getString("currentText"));
        }
        // The status-bar color API exists only from API 21, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            
            Window window = this.getWindow();
            
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.c_ld_status_bar_browser_background));
        }
        
        // Suggestions are drawn from appData.visitedSites through SuggestArrAdapter.
        SuggestArrAdapter adapter = new SuggestArrAdapter(appData.appContext, R.layout.suggestions_list, appData.visitedSites);
        
        // MyAutoCompleteTextView keeps a threshold of 0, so enoughToFilter holds even for empty
        // text and suggestions can show before anything is typed.
        addressBarText.setThreshold(0);
        addressBarText.setAdapter(adapter);
        addressBarText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                
                // Only row 0 gets search-engine handling; any other row is used as a complete
                // address.
                if (position == 0) {
                    String query = adapterView.getItemAtPosition(0).toString();
                    // The preference is 1-based, with 0 meaning no search site. For example, index
                    // 2 selects searchSites.get(1), and that site's url prefix is put in front of
                    // the query.
                    int selectedIndex = appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);
                    
                    if (selectedIndex > 0) {
                        
                        String searchStr = appData.searchSites.get(selectedIndex - 1).url;
                        addressBarText.setText(searchStr + query);
                        
                        Intent intent = new Intent();
                        // The result is read back from the field, so the caller receives exactly
                        // the text that was shown.
                        intent.putExtra("url", addressBarText.getText().toString());
                        setResult(RESULT_OK, intent);
                        
                        finish();
                    } else {
                        addressBarText.setText(query);
                        
                        Intent intent = new Intent();
                        intent.putExtra("url", addressBarText.getText().toString());
                        setResult(RESULT_OK, intent);
                        
                        finish();
                    }
                } else {
                    String query = adapterView.getItemAtPosition(position).toString();
                    addressBarText.setText(query);
                    
                    Intent intent = new Intent();
                    intent.putExtra("url", addressBarText.getText().toString());
                    setResult(RESULT_OK, intent);
                    
                    finish();
                }
            }
        });
        
        // Tapping away ends the activity without setting a result on this path.
        addressBarText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    finish();
            }
        });
        
        // A Go key and a URI keyboard, with select-all on focus, let new typing replace the
        // prefilled address in one step.
        addressBarText.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressBarText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        
        addressBarText.setSelectAllOnFocus(true);
        
        addressBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // Text containing "youtube" is not submitted. The action is still consumed by
                // returning true, and the activity stays open.
                if (!addressBarText.getText().toString().contains("youtube")) {
                    Intent intent = new Intent();
                    intent.putExtra("url", addressBarText.getText().toString());
                    setResult(RESULT_OK, intent);
                    
                    finish();
                }
                return true;
            }
        });
    }
    
    @Override
    public void finish() {
        super.finish();
        
        // Passing 0,0 right after super.finish disables the exit animation on every close path.
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onBackPressed() {
        
        // The typed text is still returned, but marked RESULT_CANCELED so the caller can tell it
        // apart from a submit.
        Intent intent = new Intent();
        intent.putExtra("url", addressBarText.getText().toString());
        setResult(RESULT_CANCELED, intent);
        
        super.onBackPressed();
    }
    
}
