/*
 * Sends phone number status queries to the web API whose base comes from UcallClientConfiguration.
 * Each request uses a new UcallHttpClient, and the response goes to a resolver built from the
 * caller's listener.
 */
package com.selnevia.jcall.net;

import com.selnevia.jcall.net.resolver.GetPhoneNumberResolver;

public class UcallClient {
    public interface OnGotPhoneNumberStatusListener {
        void onGotPhoneNumberStatus(int status, Exception exception);
    }

    UcallClientConfiguration config;

    public UcallClient(UcallClientConfiguration config) {
        this.config = config;
    }

    public static UcallClient defaultClient() {
        return new UcallClient(UcallClientConfiguration.defaultConfiguration());
    }

    public void getPhoneNumberStatus(String phoneNumber,
                                     final OnGotPhoneNumberStatusListener listener) {
        // A fresh client is needed each call, since an AsyncTask can be executed only once.
        UcallHttpClient client = new UcallHttpClient(config, new GetPhoneNumberResolver(listener));

        client.addParam("phonenumber", phoneNumber);
        client.addParam("oem_id", "1");

        client.execute("get_phonenumber_status2.php");
    }
}
