package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldedex.client.utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTestBase {

    private static final String DEVICE = Common.getUniquePsuedoID();

    private SignupActivity signupWithCaptcha() throws Exception {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ImageView captcha = activity.findViewById(R.id.img_imgcode);
        waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable);
        assertEquals(100, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
        return activity;
    }

    private void fill(SignupActivity activity, String email, String password, String password2, String code) {
        ((EditText) activity.findViewById(R.id.edit_signup_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_signup_passwd)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_signup_passwd2)).setText(password2);
        ((EditText) activity.findViewById(R.id.edit_imgcode)).setText(code);
        activity.findViewById(R.id.btn_signup_signup).performClick();
    }

    @Test
    public void signUpWithCaptchaThenSignIn() throws Exception {
        SignupActivity activity = signupWithCaptcha();
        ImageView captcha = activity.findViewById(R.id.img_imgcode);
        captcha.setImageDrawable(null);
        captcha.performClick();
        waitFor(() -> captcha.getDrawable() != null);
        fill(activity, "new@example.com", "secret1", "secret1", server.codeFor(DEVICE));
        waitFor(activity::isFinishing);
        assertEquals("Sign up success, please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", MyApplication.getInstance().getUsername());
        assertNotEquals("", account("new@example.com", "secret1"));
    }

    @Test
    public void mismatchedShortPasswordsAndWrongCaptchaAreRefused() throws Exception {
        SignupActivity activity = signupWithCaptcha();
        fill(activity, "bad@example.com", "secret1", "secret2", server.codeFor(DEVICE));
        assertEquals("Confirm password error", ShadowToast.getTextOfLatestToast());
        fill(activity, "bad@example.com", "short", "short", server.codeFor(DEVICE));
        assertEquals("Password must not be less than 6 characters", ShadowToast.getTextOfLatestToast());
        String wrong = String.format("%04d", (Integer.parseInt(server.codeFor(DEVICE)) + 1) % 10000);
        fill(activity, "bad@example.com", "secret1", "secret1", wrong);
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
