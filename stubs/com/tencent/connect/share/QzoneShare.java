// Stand-in for the Tencent QQ SDK's QzoneShare: only its type is used (a field that is never set).
package com.tencent.connect.share;

public class QzoneShare {
}
