// Stand-in for the WeChat SDK's IWXAPI: only its type is used (a field that is never set).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
