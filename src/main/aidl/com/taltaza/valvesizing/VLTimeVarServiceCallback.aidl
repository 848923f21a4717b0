package com.taltaza.valvesizing;

interface VLTimeVarServiceCallback {
    void elapsedTimeVar(int timevarid);
}
