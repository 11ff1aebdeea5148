/*
 * Opens the payment web page for the logged-in user inside a WebView, with buttons to reload the
 * page and to close the screen. The user's uid is appended to the page address as a query
 * parameter. A custom WebViewClient shows a shared loading dialog when a page starts and dismisses
 * it when the page finishes, so the dialog follows each load, including reloads.
 */
package com.ralvetec.tiantian.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;

public class PurchaseActivity extends BaseActivity {
	protected static final int RESULT_ACCOUNT = 11;
	private WebView mWebview;
	private String userURL;
	private Button m_refresh;
	private Button m_close;
    ProgressDialog m_Dialog; 
    Dialog m_dialog;
    /** Called when the activity is first created. */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        mWebview = (WebView) findViewById(R.id.purchase_webview);
        m_refresh = (Button) findViewById(R.id.purchase_refresh);        
        m_close = (Button) findViewById(R.id.purchase_close);  
        
        mWebview.setWebViewClient(new WebViewClient() {
        });
        
       // CSFactory.loginedUser must be set before this screen starts, since its uid is read here.
       userURL = "http://dev.example/payment-from-phone?uid=" + CSFactory.loginedUser.getUid();
       // This client replaces the one set above, so its dialog callbacks are the ones that run.
       mWebview.setWebViewClient(m_webViewClient);
      
       mWebview.loadUrl(userURL);
       m_refresh.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               mWebview.reload();
           }
       });
       
       m_close.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               // Result code 10 is returned to the caller when the screen is closed.
               setResult(10);
               finish();
            }
        });
    }
  
   
    private WebViewClient m_webViewClient = new WebViewClient() {
       
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(mWebview,
                    userURL, null);
            
            // The dialog is built once and reused by later loads; m_dialog stays null until the
            // first page starts.
            if(m_dialog != null){
                m_dialog.show();
            }else{
                // Builds the loading dialog on the current context; its cancel button only
                // dismisses the dialog and does not stop the page load.
                m_dialog =CSFactory.showDialog(CSFactory.getCurContext(),
                    null, "  loading...", true, false, false,R.string.bt_cancel,
                    0, 0, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            m_dialog.dismiss();
                        }
                        
                    }, null, null);           
            }          
        }
       
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(mWebview, userURL);
          
            // The guard covers a page finishing before any start callback has created the dialog.
            if(m_dialog!= null){
                m_dialog.dismiss();
            }
        } 
       
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(mWebview, userURL);
        }
    };
}
