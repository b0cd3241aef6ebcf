package com.belvavo.carinternetradio.browse.bean.info;
parcelable RadioInfo;
