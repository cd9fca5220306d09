package com.xm.ark.support.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ad SDK's entrance to its hosted pages (not served by any registry): it opens
 * the agreement or the privacy policy page with a plain ACTION_VIEW intent on its address.
 */
public final class FunctionEntrance {

    public static final String AGREEMENT_URL = "http://localhost/agreement.html";
    public static final String POLICY_URL = "http://localhost/policy.html";

    public static void launchAgreementPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AGREEMENT_URL)));
    }

    public static void launchPolicyPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL)));
    }
}
