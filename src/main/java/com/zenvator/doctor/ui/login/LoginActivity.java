/*
 * Finishes sign-in after the base login screen reports success: it runs LoginTask with a progress
 * indicator and then opens HomeActivity, passing on this screen's extras. A failure shows the
 * error and keeps the user on this screen. The register button from the base screen is hidden.
 */
package com.zenvator.doctor.ui.login;

import android.content.Intent;
import android.view.View;

import app.http.request.ApiRequest;

import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.ui.register.BaseLoginActivity;

public class LoginActivity extends BaseLoginActivity {

    @Override
    protected void onLoginSuccess() {
        ApiRequest<Void> apiRequest = new LoginTask(LoginActivity.this);
        apiRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String requestId, String errorMsg, int errorCode) {
                // The screen stays open, so the user can try again.
                showLongToastText(errorMsg);
            }

            @Override
            public void onSuccess(String requestId, String responseMsg, Void data) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                Intent tempIntent = getIntent();
                if (tempIntent != null && tempIntent.getExtras() != null) {
                    // Passes on the launch extras, such as notification content forwarded by the
                    // launcher, to the home screen.
                    intent.putExtras(tempIntent.getExtras());
                }
                startActivity(intent);
                finish();
            }
        });
        apiRequest.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after the base setup, so the register button is hidden only once the base views are
        // in place.
        registerButton.setVisibility(View.GONE);
    }

    @Override
    protected String getPrivacyPolicyUrl() {
        return "https://docs.example/h5/agreement.html";
    }
}
