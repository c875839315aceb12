/*
 * Shared keys for the channel and room preferences and file, the default server URL, and two
 * mutable static flags.
 */
package com.brivofen.tuleyou.launcher;

public class Constant {

   public static  boolean isTest = false;
   public static  final String base_url = "https://ovirtapi.example";
   public static  final String CHANNEL = "channel";
   public static final String ROOMNUMBER = "roomnumber";
   public static final String CH_ROOM = "user_ch_room";
   public static boolean isConnectNet = false;



}
