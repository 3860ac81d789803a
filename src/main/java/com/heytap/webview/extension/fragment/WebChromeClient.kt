/*
 * Connects WebView chrome events to the hosting WebExtFragment: console output goes to
 * WebExtManager.consoleMessager, and progress, title and icon are forwarded to the fragment.
 * JavaScript alert, confirm, prompt and beforeunload calls open NearAlertDialog dialogs whose
 * buttons and cancel settle the JsResult. showWithCancelOnDestroy keeps a lifecycle observer on
 * the fragment while a dialog is open, so the page is answered even if the fragment is destroyed
 * first. File uploads open a chooser through fragment.startActivityForResult with request code
 * 65505, and an IWaitForResultObserver turns the returned Intent into Uris for the WebView
 * callback.
 */
package com.heytap.webview.extension.fragment

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.heytap.nearx.uikit.widget.NearEditText
import com.heytap.nearx.uikit.widget.dialog.AlertDialog
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog
import com.heytap.webview.extension.R
import com.heytap.webview.extension.WebExtManager
import com.heytap.webview.extension.jsapi.IWaitForResultObserver
import com.heytap.webview.extension.utils.ChooserIntentUtil
import com.heytap.webview.extension.utils.IntentInfo

/**
 * The WebChromeClient based on [WebExtFragment]
 *
 */
open class WebChromeClient(protected var fragment: WebExtFragment) :
    android.webkit.WebChromeClient() {

  override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
    // The message is copied to the shared console messager before the WebView sees the return
    // value.
    WebExtManager.consoleMessager.output(consoleMessage)
    // Returning false leaves the message unhandled, so the WebView still applies its own default
    // console handling.
    return false
  }

  override fun onProgressChanged(webView: WebView, newProgress: Int) {
    // The raw WebView progress value is passed through unchanged.
    fragment.onProgressChanged(newProgress)
  }

  //=================================Js Dialogs==========================================
  /**
   * Dialogs use AppcompatDialog, so it not auto cancel when Fragment or WebExtFragment onDestroy called
   *
   * @param dialog
   * @param result
   */
  private fun showWithCancelOnDestroy(dialog: AppCompatDialog, result: JsResult) {
    // Cancelling on ON_DESTROY stops page script from waiting forever on a JsResult whose dialog
    // can no longer be answered.
    val lifecycleObserver: LifecycleObserver = object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      fun onDestroy() {
        result.cancel()
      }
    }
    // The observer is registered before the dialog is shown, so a destroy at any point while the
    // dialog is visible cancels the result.
    fragment.addLifecycleObserver(lifecycleObserver)
    dialog.setOnDismissListener(object: DialogInterface.OnDismissListener {
      public override fun onDismiss(dialog: DialogInterface) {
        // Removing the observer on dismiss stops a later destroy from cancelling a result a button
        // has already confirmed or cancelled.
        fragment.removeLifecycleObserver(lifecycleObserver)
      }

    })
    // The dialog is shown only after both the observer and the dismiss listener are in place.
    dialog.show()
  }

  /**
   * A callback to show Dialog to JS#alert call
   *
   * @param webView the WebExtView
   * @param url the current page Url
   * @param message message for alert
   * @param result the JsResult
   * @return always true
   */
  override fun onJsAlert(webView: WebView, url: String, message: String, result: JsResult): Boolean {
    // The dialog uses the WebView's context, so it belongs to the window that hosts the page.
    val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(webView.getContext())
    builder.setTitle(R.string.on_js_dialog_alert_title)
        .setMessage(message)
        .setPositiveButton(R.string.alert_dialog_ok, DialogInterface.OnClickListener { dialog, _ ->
          result.confirm()
          // confirm runs before dismiss, so the result is settled before the dismiss listener
          // removes the destroy observer.
          dialog.dismiss()
        })
        .setOnCancelListener(DialogInterface.OnCancelListener { result.cancel() })
    val alertDialog: AlertDialog = builder.create()
    // The cast relies on the built AlertDialog being an AppCompatDialog, because
    // showWithCancelOnDestroy requires that type.
    showWithCancelOnDestroy(alertDialog as AppCompatDialog, result)
    // Returning true tells the WebView the app owns the dialog and will call confirm or cancel
    // itself.
    return true
  }

  /**
   * A callback to show Dialog to JS#confirm call
   *
   * @param webView the WebExtView
   * @param url the current page Url
   * @param message message for alert
   * @param result the JsResult
   * @return always true
   */
  override fun onJsConfirm(webView: WebView, url: String, message: String,
      result: JsResult): Boolean {
    // OK confirms, which makes JS confirm return true. The Cancel button and a back-press cancel
    // both make it return false.
    val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(webView.getContext())
    builder.setTitle(R.string.on_js_dialog_confirm_title)
        .setMessage(message)
        .setPositiveButton(R.string.alert_dialog_ok, DialogInterface.OnClickListener { dialog, _ ->
          result.confirm()
          dialog.dismiss()
        })
        .setNegativeButton(R.string.alert_dialog_cancel, DialogInterface.OnClickListener { dialog, _ ->
          result.cancel()
          dialog.dismiss()
        })
        .setOnCancelListener(DialogInterface.OnCancelListener { result.cancel() })
    val confirmDialog: AlertDialog = builder.create()
    showWithCancelOnDestroy(confirmDialog as AppCompatDialog, result)
    return true
  }

  /**
   * A callback to show Dialog to JS#prompt call
   *
   * @param webView the WebExtView
   * @param url the current page Url
   * @param message message for alert
   * @param defaultValue default value
   * @param result the JsPromptResult
   * @return always true
   */
  override fun onJsPrompt(webView: WebView, url: String, message: String,
      defaultValue: String, result: JsPromptResult): Boolean {
    // The prompt's text field comes from a custom layout that is set as the dialog's view.
    val customView: View = View.inflate(webView.getContext(), R.layout.dialog_edit_js_prompt_layout, null)
    // The !! throws if the layout has no js_prompt_edit_text view.
    val input: NearEditText = customView.findViewById(R.id.js_prompt_edit_text)!!
    // defaultValue is shown only as a top hint, not as text, so the field starts empty.
    input.setTopHint(defaultValue)
    val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(webView.getContext())
    builder.setTitle(R.string.on_js_dialog_prompt_title)
        .setMessage(message)
        .setView(customView)
        .setPositiveButton(R.string.alert_dialog_ok, DialogInterface.OnClickListener { dialog, which ->
          val value: String = input.getText().toString()
          // An empty field falls back to defaultValue. For example, with defaultValue "abc" and a
          // blank field, prompt returns "abc".
          result.confirm(if (TextUtils.isEmpty(value)) defaultValue else value)
          dialog.dismiss()
        })
        .setNegativeButton(R.string.alert_dialog_cancel, DialogInterface.OnClickListener { dialog, _ ->
          result.cancel()
          dialog.dismiss()
        })
        .setOnCancelListener(DialogInterface.OnCancelListener { result.cancel() })
    val promptDialog: AlertDialog = builder.create()
    // JsPromptResult extends JsResult, so the shared destroy-cancel logic also covers prompts.
    showWithCancelOnDestroy(promptDialog as AppCompatDialog, result as JsResult)
    return true
  }

  /**
   * A callback to show Dialog to JS#onbeforeunload call
   *
   * @param webView the WebExtView
   * @param url the current page Url
   * @param message message for alert
   * @param result the JsResult
   * @return always true
   */
  override fun onJsBeforeUnload(webView: WebView, url: String, message: String,
      result: JsResult): Boolean {
    // OK confirms, which lets the page unload. Cancel or a back-press keeps the user on the page.
    val builder: NearAlertDialog.Builder = NearAlertDialog.Builder(webView.getContext())
    builder.setTitle(R.string.on_js_dialog_before_js_unload_title)
        .setMessage(message)
        .setPositiveButton(R.string.alert_dialog_ok, DialogInterface.OnClickListener { dialog, _ ->
          result.confirm()
          dialog.dismiss()
        })
        .setNegativeButton(R.string.alert_dialog_cancel, DialogInterface.OnClickListener { dialog, _ ->
          result.cancel()
          dialog.dismiss()
        })
        .setOnCancelListener(DialogInterface.OnCancelListener { result.cancel() })
    val promptDialog: AlertDialog = builder.create()
    showWithCancelOnDestroy(promptDialog as AppCompatDialog, result)
    return true
  }

  //=================================UploadFile==========================================
  override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
      fileChooserParams: FileChooserParams): Boolean {
    // The chooser is launched only when the fragment is attached to an activity, but true is
    // returned in either case.
    val context: Context? = fragment.getActivity()
    if (context != null) {
      val intent: Intent = fileChooserParams.createIntent()
      // Multiple selection is allowed only when the page requested MODE_OPEN_MULTIPLE.
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE)
      val chooser: Intent = Intent(Intent.ACTION_CHOOSER)
      chooser.putExtra(Intent.EXTRA_INTENT, intent)
      val acceptTypes: Array<String> = fileChooserParams.getAcceptTypes()
      // captureResult is kept in scope because its imageUri is needed later, when the camera
      // returns no data Uri.
      val captureResult: IntentInfo =
          ChooserIntentUtil.createCaptureIntent(context, acceptTypes,
              fileChooserParams.isCaptureEnabled())
      // Capture intents are offered next to the content picker inside the same chooser.
      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureResult.intents)
      // request code for file chooser results
      fragment.startActivityForResult(chooser, 65505,
          object: IWaitForResultObserver {
            // Results are tried in order: a single data Uri, then ClipData items, then the
            // captured imageUri, and finally null. Each path answers the callback once.
            override fun onResult(resultCode: Int, data: Intent?) {
              if (resultCode == Activity.RESULT_OK) {
                var returnValueOk: Boolean = false
                if (data != null) {
                  // A single pick arrives as data.getData().
                  val singleUri: Uri? = data.getData()
                  if (singleUri != null) {
                    filePathCallback.onReceiveValue(arrayOf<Uri>(singleUri))
                    returnValueOk = true
                  }
                }
                if (!returnValueOk && data != null) {
                  // When several files are picked, they arrive as ClipData, and each item's Uri is
                  // collected in index order.
                  val clipData: ClipData? = data.getClipData()
                  if (clipData != null) {
                    val parsedUris: MutableList<Uri> = ArrayList()
                    for (index in 0 until clipData.getItemCount()) {
                      val item: ClipData.Item = clipData.getItemAt(index)
                      parsedUris.add(item.getUri())
                    }
                    filePathCallback.onReceiveValue(
                        parsedUris.toTypedArray<Uri>())
                    returnValueOk = true
                  }
                }
                if (!returnValueOk) {
                  // With no Uri in the returned Intent, the result is taken to be a camera capture
                  // written to the prepared imageUri.
                  val imageUri: Uri? = captureResult.imageUri
                  if (imageUri != null) {
                    // The file at imageUri is checked first, so an empty or missing capture yields
                    // null rather than a bad Uri.
                    if (ChooserIntentUtil.isImageUriValid(context, imageUri)) {
                      filePathCallback.onReceiveValue(arrayOf<Uri>(imageUri))
                    } else {
                      filePathCallback.onReceiveValue(null)
                    }
                    returnValueOk = true
                  }
                }
                if (!returnValueOk) {
                  filePathCallback.onReceiveValue(null)
                }
              } else {
                // Any non-OK result, such as the user backing out, answers null so the WebView can
                // open the chooser again later.
                filePathCallback.onReceiveValue(null)
              }
            }

          })
    }
    // true means the app has taken over the callback, so the WebView shows no chooser of its own.
    return true
  }

  /**
   * Single-file path: it opens any openable content of acceptType and does not use the capture
   * argument.
   */
  override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String, capture: String) {
    val intentGetContent: Intent = Intent(Intent.ACTION_GET_CONTENT)
    intentGetContent.setType(acceptType)
    intentGetContent.addCategory(Intent.CATEGORY_OPENABLE)
    val chooser: Intent = Intent.createChooser(intentGetContent, fragment.getString(R.string.js_file_chooser_title))
    // The same request code 65505 as onShowFileChooser is used, and this path's observer handles
    // the result.
    fragment.startActivityForResult(chooser, 65505,
        object: IWaitForResultObserver {
          override fun onResult(resultCode: Int, data: Intent?) {
            // null is delivered when the result is not OK or when no data Intent comes back.
            uploadFile.onReceiveValue(if (resultCode == Activity.RESULT_OK) data?.getData() else null)
          }
        })
  }

  override fun onReceivedTitle(view: WebView, title: String?) {
    // The title may be null and is forwarded as is.
    fragment.onReceivedTitle(title)
  }

  override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
    // The favicon may be null and is forwarded as is.
    fragment.onReceivedIcon(icon)
  }

}
