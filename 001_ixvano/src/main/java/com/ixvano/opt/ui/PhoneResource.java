package com.ixvano.opt.ui;

import com.ixvano.ui.Image;
import com.ixvano.ui.UIException;

/**
 * Phone特有の各種リソースの使用を制御するためのクラス。
*/
public class PhoneResource {
    /** TARGETIDの最大。 */
    private static final int TARGETID_MAX = 11;

    /**
     * コンストラクタ。
     */
    protected PhoneResource(){
    }
    
    /**
     * ステータス表示エリアへの情報表示を制御する。
     * 引数をターゲットIDで指定されたステータス表示エリアへ設定し、表示を要求する。
     * @param targetid ステータス表示エリアのターゲットID (0～11)
     * @param title はステータス表示エリアに表示するタイトル
     * @param duration はステータス表示エリアに表示する時間[ms]
     * @param repeat はpatternに指定した配列群を繰返す回数 (0以上)
     * @param pattern は パターン毎の表示エリア色の配列
     *                配列1個は1パターンを表す
     * @throws IllegalArgumentException 引数のtargetIdが 0 ～ 11 の整数値でない場合
     *                                  引数のtitleが 空文字列、または空白のみの場合
     *                                  引数のrepeatが 負の値の場合
     * @throws UIException 引数のpatternが空の配列、またはnullの要素を含む場合
     * @throws NullPointerException 引数のtitle、またはpatternが null の場合
     */
    public static void setInformationDisplay(int targetid,
                                             String title,
                                             long duration,
                                             int repeat,
                                             int[][] pattern){
        if(title == null){
            throw new NullPointerException();            
        }
        if(pattern == null){
            throw new NullPointerException();            
        }
        if(repeat < 0){
            throw new IllegalArgumentException("Invalid repeat value");
        }
        if((targetid < 0) || (targetid > TARGETID_MAX)){
            throw new IllegalArgumentException("Invalid target id");
        }
        // The checks run in this order: nulls, repeat, targetid, then title, then pattern. An
        // input with several faults reports the first one it hits.
        int length = title.length();
        if(length == 0){
            throw new IllegalArgumentException("Invalid title format");
        }
        boolean informationFlg = false;
        for(int i=0; i<length; i++){
            char c = title.charAt(i);
            // Only ASCII space and the ideographic space U+3000 count as blank. Tabs and other
            // whitespace make the title valid.
            if((c != ' ') && (c != '\u3000')){
                 // 0x20 or 0xA1 0xA1
                informationFlg = true;
            }
        }
        if(informationFlg == false){
            throw new IllegalArgumentException("Invalid title format");
        }
        // An empty row such as {} passes this check and is encoded as "    {},".
        if(pattern.length == 0){
            throw new UIException(4,
                                                    "Unsupported pattern data");
        }
        for(int i=0; i<pattern.length; i++){
            if(pattern[i] == null){
                throw new UIException(4,
                                                        "Unsupported pattern data");
            }
        }
        // The duration goes from milliseconds to seconds by truncation, so 1999 becomes 1. A
        // negative value is clamped to 0 and anything above int range to Integer.MAX_VALUE, even
        // though a long is passed on.
        long dur = duration / 1000;
        if(dur < 0){
            dur = 0;
        }
        else
            if(dur > Integer.MAX_VALUE){
                dur = Integer.MAX_VALUE;
        }
        // Rows are encoded as text. For example {{1,2},{3}} becomes "    {1,2},\n    {3},\n", with
        // a trailing comma and newline after every row.
        StringBuffer strbuf = new StringBuffer("");
        for(int i=0; i<pattern.length; i++){
            strbuf.append("    {");

            for(int j=0; j<pattern[i].length; j++){
                strbuf.append(pattern[i][j]);
                if(j < (pattern[i].length-1)){
                    strbuf.append(",");
                }
            }
            strbuf.append("},\n");
        }
         
        setInformationDisplay0(targetid, title, dur, repeat, strbuf.toString());
    }
    
    
    /**
     * Setting the standby image is not supported.
     *
     * @param standbyImage The image data to be used for wallpaper image
     * @throws com.ixvano.lang.UnsupportedOperationException always
     */
    public static void setStandbyImage(Image standbyImage) {
        throw new com.ixvano.lang.UnsupportedOperationException();
    }

    /**
     * Setting the 3D character is not supported.
     *
     * @param image An image data
     * @throws com.ixvano.lang.UnsupportedOperationException always
     */
    public static void set3DCharacter(byte[] image) {
        throw new com.ixvano.lang.UnsupportedOperationException();
    }

    private static native void setInformationDisplay0(int targetid,
                                                      String title,
                                                      long duration,
                                                      int repeat,
                                                      String pattern);
}
