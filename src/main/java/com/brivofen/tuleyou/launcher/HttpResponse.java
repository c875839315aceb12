/*
 * Main-thread callbacks for Utils requests; where tells which request answered.
 */
package com.brivofen.tuleyou.launcher;

public interface HttpResponse {
    void onSuccess(int where, String result);

    void onFailure(int where, String error);
}
