package com.taltaza.valvesizing;

import com.taltaza.valvesizing.VLTimeVarServiceCallback;

interface VLTimeVarServiceInterface {
    void addTimeVar(int id, VLTimeVarServiceCallback callback);
    void startTimeVar(int id, long value);
    void delTimeVar(int id);
    void destroyTimeVar();
}
