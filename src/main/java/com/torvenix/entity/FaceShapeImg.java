/*
 * Static tables for a two-page emoticon picker, where each drawable in a Faces array pairs by
 * index with the text tag at the same index in the matching Names array. The first pair of arrays
 * holds 28 entries each and the second pair 2. Both pages end with list_bqsc paired with
 * "[/delete]".
 */
package com.torvenix.entity;

import com.elraro.joke.R;

public class FaceShapeImg {

    // 第一页表情图片

    public static int[] FirstPageFaces = new int[]{
            R.drawable.bx, R.drawable.bz, R.drawable.diaoya,
            R.drawable.dy, R.drawable.falv, R.drawable.gg, R.drawable.gh,
            R.drawable.hl, R.drawable.hn, R.drawable.hx, R.drawable.jm,
            R.drawable.jy, R.drawable.kl, R.drawable.ng, R.drawable.qy,
            R.drawable.sa, R.drawable.sxin, R.drawable.sb, R.drawable.se,
            R.drawable.sq, R.drawable.sx, R.drawable.sy, R.drawable.tp,
            R.drawable.wx, R.drawable.yx, R.drawable.zm, R.drawable.zq,
            R.drawable.list_bqsc};
    // 第二页表情图片
    public static int[] SecondPageFaces = new int[]{
            R.drawable.zy,
            R.drawable.list_bqsc};
    // 第一页表情转换Text值
    public static String[] FirstPageFacesNames = new String[]{"[/bx]",
            "[/bz]", "[/day]", "[/dy]", "[/fl]", "[/gg]", "[/gh]",
            "[/hl]", "[/hn]", "[/hx]", "[/jm]", "[/jy]", "[/kl]",
            "[/ng]", "[/qy]", "[/sa]", "[/sxin]", "[/sb]", "[/se]",
            "[/sq]", "[/hanx]", "[/sy]", "[/tp]", "[/wx]", "[/yx]",
            "[/dm]", "[/zq]","[/delete]"};
    // 第二页表情转换Text值
    public static String[] SecondPageFacesNames = new String[]{"[/zy]",
            "[/delete]"};

}
