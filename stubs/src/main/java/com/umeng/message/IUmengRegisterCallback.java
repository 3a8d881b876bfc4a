// Stand-in for Umeng push's IUmengRegisterCallback (push needs Umeng's servers): told the device's
// push id once registration with the server completes.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
