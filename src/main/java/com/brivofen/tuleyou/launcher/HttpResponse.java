package com.brivofen.tuleyou.launcher;

public interface HttpResponse {
    void onSucces(int where, String result);

    void onFailure(int where, String error);
}
