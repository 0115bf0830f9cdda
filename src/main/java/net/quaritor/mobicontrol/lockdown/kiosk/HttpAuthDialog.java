package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Asks for the user name and password that a kiosk page's server requests, and hands them to the
 * web view; cancelling cancels the request.
 */
public class HttpAuthDialog extends Dialog {

    private final HttpAuthHandler handler;
    private final String host;

    public HttpAuthDialog(final Activity activity, final HttpAuthHandler handler, final String host, final String realm) {
        super(activity);
        Assert.notNull(handler, "handler parameter can't be null.");
        this.handler = handler;
        this.host = host;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockdown_http_auth_dialog);
        setTitle(getContext().getString(R.string.http_auth_title) + " " + host);
        final EditText name = (EditText) findViewById(R.id.edit_http_auth_name);
        final EditText password = (EditText) findViewById(R.id.edit_http_auth_password);
        findViewById(R.id.btn_http_auth_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                handler.proceed(name.getText().toString(), password.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.btn_http_auth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                handler.cancel();
            }
        });
    }
}
