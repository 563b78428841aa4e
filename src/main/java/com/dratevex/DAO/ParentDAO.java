/*
 * Holds the request-type codes the DAO classes pass to the request classes, and the base URI,
 * which the dratevex.uri system property can override.
 */
package com.dratevex.DAO;

abstract class ParentDAO
{
   protected static int    POST_DEVICE_SESSION_REQUEST = 1;

   protected static int    GET_INFO_REQUEST            = 2;
   protected static int    GET_ATTRIBUTES_REQUEST      = 3;

   protected static int    POST_ATTRIBUTES_REQUEST     = 4;

   protected static int    POST_REDEEM_REQUEST         = 5;

   protected static String TOYX_URI                    = System.getProperty("dratevex.uri", "https://api.toyplatform.example/v0_9/");

}
