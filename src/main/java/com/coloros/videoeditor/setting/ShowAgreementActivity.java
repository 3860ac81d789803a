/*
 * Shows one of several bundled legal texts as styled text with working links. onCreate reads an
 * integer document type from the intent. loadAgreement then picks a string array and a toolbar
 * title for that type, joins the array into one HTML string and parses it through HtmlTagHandler.
 * The handler turns pairs of custom tags such as user_agreement into clickable ranges. It drops a
 * zero-length StartActivityObj marker at the opening tag and replaces it with a
 * StartActivityClickSpan at the closing tag. Tapping a range starts an activity with the matching
 * type number, usually this same activity, so documents can link to one another.
 */
package com.coloros.videoeditor.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;

import org.xml.sax.XMLReader;

/**
 * Activity which shows an agreement as HTML text in a TextView
 *
 */
public class ShowAgreementActivity extends BaseActivity {
    private View rootView;
    private TextView agreementText;
    /**
     * Filled by loadAgreement from the chosen string array and read only there.
     */
    private String[] agreementLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_show_agreement);
        rootView = findViewById(R.id.root_view);
        agreementText = findViewById(R.id.tv_agreement_text);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so the
        // links built by HtmlTagHandler would not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // A missing extra reads as 0, which loadAgreement shows as the user agreement.
        loadAgreement(getIntent().getIntExtra("showDocumentType.key", 0));
    }

    /**
     * Styles the toolbar and screen for white text on black, then picks the text by document type
     * and renders it. It relies on onCreate having already set agreementText and rootView.
     */
    private void loadAgreement(int documentType) {
        CommonToolBar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setBottomDividerBackground(getColor(R.color.transparent));
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));

        // The toolbar back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ScreenUtils.setStatusBarContentColor(this, 0);
        ScreenUtils.setNavigationBarColor(this, Color.BLACK);
        agreementText.setTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setDividerColor(Color.DKGRAY);
        rootView.setBackgroundColor(Color.BLACK);
        toolbar.applyTopMargin();

        // The type numbers match those sent by StartActivityClickSpan and by
        // WebAgreementActivity.startShowAgreement. For example, a link tagged user_behaviour_norms
        // sends 5 and lands in this branch.
        switch (documentType) {
            case 2:
                agreementLines = getResources().getStringArray(R.array.guidelines_for_infringement_complaints);
                toolbar.setTitle(R.string.infringement_complaints_title);
                break;
            case 3:
                agreementLines = getResources().getStringArray(R.array.array_handling_illegal_information_reporting);
                toolbar.setTitle(R.string.handling_illegal_information_reporting_title);
                break;
            case 4:
                agreementLines = getResources().getStringArray(R.array.array_counter_notice_of_infringement_complaints);
                toolbar.setTitle(R.string.counter_notice_of_infringement_complaints_title);
                break;
            case 5:
                agreementLines = getResources().getStringArray(R.array.array_user_behaviour_norms);
                toolbar.setTitle(R.string.user_behaviour_norms_title);
                break;
            case 7:
                agreementLines = getResources().getStringArray(R.array.array_infringement_complaint_policy);
                toolbar.setTitle(R.string.infringement_complaint_policy_title);
                break;
            case 8:
                agreementLines = getResources().getStringArray(R.array.open_source_license_agreement);
                toolbar.setTitle(R.string.open_source_license);
                break;
            // Every value not listed here, including 0, 1 and 6, shows the user agreement.
            default:
                agreementLines = getResources().getStringArray(R.array.array_user_agreement);
                toolbar.setTitle(R.string.user_agreement);
                break;
        }

        // Array items are joined with no separator, so any line break must come from markup inside
        // the strings themselves.
        StringBuilder stringBuilder = new StringBuilder();
        for (String line : agreementLines) {
            stringBuilder.append(line);
        }
        String agreementRaw = stringBuilder.toString();
        // Flag 0 selects the legacy parsing mode, and the null ImageGetter means img tags get no
        // drawable. Tags the parser does not recognise are passed to HtmlTagHandler.
        CharSequence charSequence = HtmlCompat.fromHtml(
                agreementRaw, 0, null, new HtmlTagHandler());
        agreementText.setText(charSequence);
    }

    /**
     * Html.TagHandler that turns the custom document link tags into clickable spans
     */
    public static class HtmlTagHandler implements Html.TagHandler {

        /**
         * 按开始标签和结束标签分别处理每个标签
         *
         * @param opening Whether the tag is opening or closing.
         * @param tag     The HTML tag that needs to be handled.
         * @param output  The text that needs to be handled,
         *                append to last
         * @param xmlReader    The XML reader.
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            Debugger.logDebug("HtmlTagHandler", "handleTag: opening:" + opening + ",tag:" + tag);
            if (opening) {
                // 处理标签开始前的操作
                handleOpeningTag(tag, output, xmlReader);
            } else {
                // 处理标签闭合后的操作
                handleClosingTag(tag, output, xmlReader);
            }
        }

        /**
         * Every recognised link tag gets the same marker type, and the tag name is used again only
         * when the closing tag builds the click span. An opening tab tag does nothing.
         */
        private void handleOpeningTag(String tag, Editable output, XMLReader xmlReader) {
            if ("user_agreement".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("privacy_policy".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("infringement_complaints".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("handling_illegal_information_reporting".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("counter_notice_of_infringement_complaints".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("user_behaviour_norms".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("user_agreement_foreign".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            } else if ("infringement_complaint_policy".equalsIgnoreCase(tag)) {
                startCurrentFont(output, new StartActivityObj());
            }
        }

        /**
         * The closing tag decides what the marked text becomes. A tab tag appends four tab
         * characters at that point. Each link tag wraps the text since its opening tag in a
         * StartActivityClickSpan keyed by the tag name. Unknown tags are ignored.
         */
        private void handleClosingTag(String tag, Editable output, XMLReader xmlReader) {
            if ("tab".equalsIgnoreCase(tag)) {
                output.append("\t\t\t\t");
            } else if ("user_agreement".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("privacy_policy".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("infringement_complaints".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("handling_illegal_information_reporting".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("counter_notice_of_infringement_complaints".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("user_behaviour_norms".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("user_agreement_foreign".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            } else if ("infringement_complaint_policy".equalsIgnoreCase(tag)) {
                endCurrentFont(output, StartActivityObj.class, new StartActivityClickSpan(tag));
            }
        }

        // 找到当前最后一个需要处理的Object
        private static <T> T getLast(Spanned text, Class<T> clz) {
            // Returns null when no span of the class exists, for example for a closing link tag
            // with no opening one. Otherwise it returns the last element that getSpans returns.
            T[] objs = text.getSpans(0, text.length(), clz);
            if (objs.length == 0) {
                return null;
            } else {
                return objs[objs.length - 1];
            }
        }

        /**
         * Converts a marker into real spans: the marker's start is the range start and the current
         * text end is the range end. Example: with output "See " (length 4) the marker sits at 4;
         * after "terms" is appended the length is 9, so the click span covers 4 to 9. If nothing
         * was appended between the tags, the marker is still removed but no span is set.
         */
        private static void endCurrentFont(Spannable output, Object what, Object... newSpan) {
            int mark = output.getSpanStart(what);
            output.removeSpan(what);
            int len = output.length();
            if (mark != len) {
                for (Object span : newSpan) {
                    output.setSpan(span, mark, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        /**
         * SPAN_MARK_MARK keeps a zero-length span where it was set, so text appended later falls
         * after it and its start still records where the tag opened.
         */
        private static void startCurrentFont(Editable output, Object what) {
            int len = output.length();
            output.setSpan(what, len, len, Spanned.SPAN_MARK_MARK);

        }

        /**
         * Closing a tag when no marker of the class is in the text leaves the output unchanged.
         */
        private static void endCurrentFont(Editable output, Class clz, Object span) {
            int len = output.length();
            Object marker = getLast(output, clz);
            if (marker != null) {
                endCurrentFont(output, marker, span);

            }
        }
    }

    /**
     * Click handler for one link; linkKey is the name of the tag that enclosed the link text.
     */
    private static class StartActivityClickSpan extends ClickableSpan {
        private String linkKey;

        private StartActivityClickSpan(String linkKey) {
            this.linkKey = linkKey;
        }

        @Override
        public void onClick(View v) {
            // The intent targets this activity unless the oversea privacy case below replaces it.
            Intent intent = new Intent(v.getContext(), ShowAgreementActivity.class);
            // Keys are compared case-insensitively, like the tags in HtmlTagHandler. A key that
            // matches none of them starts nothing.
            if ("user_agreement".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 0);
                v.getContext().startActivity(intent);
            } else if ("privacy_policy".equalsIgnoreCase(linkKey)) {
                // Oversea users see the privacy policy in WebAgreementActivity, which loads the
                // privacy page for type 1. Other users get this activity with type 1.
                if (SystemUtils.isOverseaUser()) {
                    intent = new Intent(v.getContext(), WebAgreementActivity.class);
                }
                intent.putExtra("showDocumentType.key", 1);
                v.getContext().startActivity(intent);
            }  else if ("infringement_complaints".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 2);
                v.getContext().startActivity(intent);
            } else if ("handling_illegal_information_reporting".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 3);
                v.getContext().startActivity(intent);
            } else if ("counter_notice_of_infringement_complaints".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 4);
                v.getContext().startActivity(intent);
            } else if ("user_behaviour_norms".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 5);
                v.getContext().startActivity(intent);
            } else if ("user_agreement_foreign".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 6);
                v.getContext().startActivity(intent);
            } else if ("infringement_complaint_policy".equalsIgnoreCase(linkKey)) {
                intent.putExtra("showDocumentType.key", 7);
                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Empty marker type whose only role is to be found by class in getLast.
     */
    private static class StartActivityObj {
    }
}
