/*
 * Masks the middle of a string with asterisks, keeping a given count of leading and trailing
 * characters. The one-argument form fixes these at 6 and 4.
 */
package com.pelrevia.hpay.utils;

public class HideNumberUtil {

    public static String hideCardNo(String cardNo){
        int len = cardNo.length();//卡号的长度
        int left = 6;//前面保留位数
        int right = 4;//保留后面四位数字
        String replaceSign = "*";//替换符
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<len;i++){
            // When the string has no more than left + right characters, nothing is masked:
            // "12345678" stays as it is.
            if(i>=left&&i<len-right){
                sb.append(replaceSign);
            }else{
                sb.append(cardNo.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String hideCardNo(int left,int right,String cardNo){
        int len = cardNo.length();//卡号的长度
        String replaceSign = "*";//替换符
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<len;i++){
            if(i>=left&&i<len-right){
                sb.append(replaceSign);
            }else{
                sb.append(cardNo.charAt(i));
            }
        }
        return sb.toString();
    }
}
