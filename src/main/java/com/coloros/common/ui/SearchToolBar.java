/*
 * Provides a search bar with a back button, a text field, a clear button and a search button, all
 * inflated from one layout and routed through one click handler and one key listener. A text
 * watcher keeps the clear button and the search button's opacity in step with the field, and it
 * forwards trimmed text to the listener. Enter and the search button deliver the query. Two
 * one-shot flags tie these paths together: setEditText suppresses the next text-change callback,
 * and an Enter search suppresses the next click on the field. The view must be built with an
 * Activity context, because construction casts it to set the soft-input mode.
 */
package com.coloros.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.R;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;

/**
 * 搜索栏view
 **/
public class SearchToolBar extends RelativeLayout implements View.OnClickListener {

    private ImageView backButton;
    private EditText searchEditText;
    private RelativeLayout clearButton;
    private SuitableSizeG2TextView searchButton;

    private OnSearchToolBarClickListener listener;

    /**
     * Length of currentText including whitespace, refreshed on each edit; it drives the clear
     * button and the empty-field hint case.
     */
    private int textLength;
    /**
     * Text last passed to onTextChanged. afterTextChanged reads it because the watcher calls
     * onTextChanged before afterTextChanged for each edit.
     */
    private CharSequence currentText;

    private float enabledAlpha = 1.0f;
    private float disabledAlpha = 0.3f;

    /**
     * When non-empty, an empty field still counts as searchable, so the search button stays at
     * full opacity and Enter still calls onSearch with no typed text.
     */
    private String hintWord;

    /**
     * Set after an Enter search so that the next click on the field is dropped instead of reaching
     * onEditClick; that click clears it.
     */
    private boolean ignoreEditClick;
    /**
     * Set by setEditText so the resulting text change updates the buttons but skips onTextChange;
     * cleared inside afterTextChanged.
     */
    private boolean ignoreTextChange;

    public SearchToolBar(Context context) {
        this(context, null);
    }

    public SearchToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SearchToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_tool_bar, this);
        backButton = this.findViewById(R.id.search_back);
        searchEditText = this.findViewById(R.id.search_edit_text);
        clearButton = this.findViewById(R.id.search_delete);
        searchButton = this.findViewById(R.id.search_button);

        backButton.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // Focus is requested at construction so that, with the soft-input mode set at the end of
        // initView, the keyboard opens with the bar.
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear visibility uses the raw length but search opacity uses trimmed text: "  "
                // shows the clear button yet dims search, and an empty field with a hint keeps
                // search at full opacity.
                textLength = currentText.length();
                String textStr = currentText.toString().trim();
                if (textLength > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                if ((textStr.length() > 0) || (textLength == 0 && !TextUtil.isEmpty(hintWord))) {
                    searchButton.setAlpha(enabledAlpha);
                } else {
                    searchButton.setAlpha(disabledAlpha);
                }
                // Button state above is refreshed even for programmatic edits; only the listener
                // call is skipped, and only once.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                if (listener != null) {
                    listener.onTextChange(searchEditText.getText().toString().trim());
                }
            }
        });
        initKeyListener();
        // Throws ClassCastException if the view is created from a non-Activity context such as the
        // application context.
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initKeyListener() {
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = searchEditText.getText().toString();
                    // Because && binds tighter than ||, this blocks whitespace-only text, and
                    // empty text when no hint is set; either case only hides the keyboard.
                    if (text.length() > 0 && (text.trim().trim()).length() == 0 || text.length() == 0 && TextUtil.isEmpty(hintWord)) {
                        hideKeyboard();
                        return false;
                    }
                    // Raw, untrimmed text is sent; returning false below still lets the field
                    // process the Enter key itself.
                    ignoreEditClick = true;
                    if (listener != null) {
                        listener.onSearch(text);
                    }
                }
                return false;
            }
        });
    }


    public void setOnSearchToolBarClickListener(OnSearchToolBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeats, as judged by ClickUtil.isFastClick, are logged and dropped before any
        // view id is checked.
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug("SearchToolBar", "double click");
            return;
        }
        if (v.getId() == R.id.search_back) {
            if (listener != null) {
                listener.onBack();
                hideKeyboard();
            }
        } else if (v.getId() == R.id.search_delete) {
            // Clearing runs the text watcher, which hides this button, updates search opacity and
            // reports an empty string through onTextChange.
            searchEditText.getText().clear();
        } else if (v.getId() == R.id.search_button) {
            if (listener != null) {
                // Unlike the Enter path, the button sends the raw text without the whitespace or
                // hint checks.
                String text = searchEditText.getText().toString();
                listener.onSearch(text);
            }
        } else if (v.getId() == R.id.search_edit_text) {
            if (ignoreEditClick) {
                ignoreEditClick = false;
                return;
            }
            if (listener != null) {
                listener.onEditClick(searchEditText.getText().toString().trim());
            }
        }
    }

    public void hideKeyboard() {
        Activity activity = (Activity) getContext();
        // Takes the window token from whichever view holds focus in the activity; with nothing
        // focused the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setEditText(String text) {
        // The flag must be set before setText so the watcher it triggers skips onTextChange; text
        // must be non-null because its length places the cursor at the end.
        ignoreTextChange = true;
        searchEditText.setText(text);
        searchEditText.setSelection(text.length());
    }

    public void setHintWord(String hintWord) {
        searchEditText.setHint(hintWord);
        this.hintWord = hintWord;
        // Forces full opacity whatever the current content is; the next edit recomputes it in
        // afterTextChanged.
        searchButton.setAlpha(enabledAlpha);
    }

    public interface OnSearchToolBarClickListener {
        void onBack();

        void onSearch(String search);

        void onTextChange(String text);

        void onEditClick(String text);
    }
}
