package com.zenvator.im.bean;

parcelable AccountStateInfo;
