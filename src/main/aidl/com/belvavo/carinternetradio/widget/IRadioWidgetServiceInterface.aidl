package com.belvavo.carinternetradio.widget;

interface IRadioWidgetServiceInterface {
    void requestWidgetUpdate();
}
