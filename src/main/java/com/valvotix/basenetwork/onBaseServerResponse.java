package com.valvotix.basenetwork;

public interface onBaseServerResponse {
    void onResponse(String response);
}
