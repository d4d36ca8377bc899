package com.zenvator.im.api;

/**
 * Plain int constants in nested holder classes, so any int is accepted where these are expected
 * and nothing checks membership.
 */
public final class IMGlobals {
  /**
   * Values run 0 to 4 in steps of one; each is NONE plus an offset, so renumbering NONE shifts
   * them all.
   */
  public final static class PjmediaType {
    public final static int PJMEDIA_TYPE_NONE = 0;
    public final static int PJMEDIA_TYPE_AUDIO = PJMEDIA_TYPE_NONE + 1;
    public final static int PJMEDIA_TYPE_VIDEO = PJMEDIA_TYPE_NONE + 2;
    public final static int PJMEDIA_TYPE_APPLICATION = PJMEDIA_TYPE_NONE + 3;
    public final static int PJMEDIA_TYPE_UNKNOWN = PJMEDIA_TYPE_NONE + 4;
  }

  /**
   * FRONT and BACK are 0 and 1; AUTO is set apart at 555 rather than following in sequence.
   */
  public final static class CAMERA_TOGGLE_SELECTION {
    public final static int CAMERA_TOGGLE_FRONT = 0;
    public final static int CAMERA_TOGGLE_BACK = CAMERA_TOGGLE_FRONT + 1;

    public final static int CAMERA_TOGGLE_AUTO = 555;
  }

  /**
   * Codes are grouped by hundreds digit as in SIP: code / 100 gives the class, e.g. 486 / 100 = 4,
   * a request failure.
   */
  public final static class PjsipStatusCode {
    /**
     * Equals Integer.MAX_VALUE, the largest int, and lies outside every SIP class.
     */
    public final static int PJSIP_SC__force_32bit = 0x7FFFFFFF;

    public final static int PJSIP_SC_TRYING = 100;  /**< 100 Trying	*/


    public final static int PJSIP_SC_RINGING = 180; /**< Ringing	    */
    public final static int PJSIP_SC_CALL_BEING_FORWARDED = 181;   /**< Call Is Being Forwarded */
    public final static int PJSIP_SC_QUEUED = 182;  /**< Queued	    */
    public final static int PJSIP_SC_PROGRESS = 183;  /**< Session Progress   */
    public final static int PJSIP_SC_OK = 200;  /**< OK		    */
    public final static int PJSIP_SC_ACCEPTED = 202;  /**< Accepted	    */


    /* Redirection 3xx */
    public final static int PJSIP_SC_MULTIPLE_CHOICES = 300; /**< Multiple Choices   */
    public final static int PJSIP_SC_MOVED_PERMANENTLY = 301; /**< Moved Permanently  */
    public final static int PJSIP_SC_MOVED_TEMPORARILY = 302; /**< Moved Temporarily  */
    public final static int PJSIP_SC_USE_PROXY = 305; /**< Use Proxy	    */
    public final static int PJSIP_SC_ALTERNATIVE_SERVICE = 380; /**< Alternative Service*/

    /* Request Failure 4xx */
    public final static int PJSIP_SC_BAD_REQUEST = 400;  /**< Bad Request	    */
    public final static int PJSIP_SC_UNAUTHORIZED = 401;  /**< Unauthorized	    */
    public final static int PJSIP_SC_PAYMENT_REQUIRED = 402; /**< Payment Required   */
    public final static int PJSIP_SC_FORBIDDEN = 403; /**< Forbidden	    */
    public final static int PJSIP_SC_NOT_FOUND = 404; /**< Not Found	    */
    public final static int PJSIP_SC_METHOD_NOT_ALLOWED = 405; /**< Method Not Allowed */
    public final static int PJSIP_SC_NOT_ACCEPTABLE = 406; /**< Not Acceptable	    */
    public final static int PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED = 407; /**< Proxy Auth Required*/
    public final static int PJSIP_SC_REQUEST_TIMEOUT = 408; /**< Request Timeout    */
    public final static int PJSIP_SC_GONE = 410; /**< Gone		    */
    public final static int PJSIP_SC_REQUEST_ENTITY_TOO_LARGE = 413; /**< Req. Entity TooLarge*/
    public final static int PJSIP_SC_REQUEST_URI_TOO_LONG = 414; /**< Request-URI Too Long*/
    public final static int PJSIP_SC_UNSUPPORTED_MEDIA_TYPE = 415; /**< Unsupported Media   */
    public final static int PJSIP_SC_UNSUPPORTED_URI_SCHEME = 416; /**< Unsupported URI Scheme*/
    public final static int PJSIP_SC_BAD_EXTENSION = 420; /**< Bad Extension	    */
    public final static int PJSIP_SC_EXTENSION_REQUIRED = 421; /**< Extension Required  */
    public final static int PJSIP_SC_SESSION_TIMER_TOO_SMALL = 422;/**<Session Timer Too Small*/
    public final static int PJSIP_SC_INTERVAL_TOO_BRIEF = 423; /**< Interval Too Brief */
    public final static int PJSIP_SC_TEMPORARILY_UNAVAILABLE = 480; /**< Temporarily Unavail */
    public final static int PJSIP_SC_CALL_TSX_DOES_NOT_EXIST = 481; /**< Call TSX Does Not Exist */
    public final static int PJSIP_SC_LOOP_DETECTED = 482; /**< Loop Detected	    */
    public final static int PJSIP_SC_TOO_MANY_HOPS = 483; /**< Too Many Hops	*/
    public final static int PJSIP_SC_ADDRESS_INCOMPLETE = 484; /**< Address Incomplete */
    /**
     * Spelled with PJSIP_AC_, so searches for PJSIP_SC_ names miss 485.
     */
    public final static int PJSIP_AC_AMBIGUOUS = 485; /**< Ambiguous		    */
    public final static int PJSIP_SC_BUSY_HERE = 486; /**< Busy Here	    */
    public final static int PJSIP_SC_REQUEST_TERMINATED = 487; /**< Request Terminated */
    public final static int PJSIP_SC_NOT_ACCEPTABLE_HERE = 488; /**< Not Acceptable Here*/
    public final static int PJSIP_SC_BAD_EVENT = 489; /**< Bad Event		    */
    public final static int PJSIP_SC_REQUEST_UPDATED = 490; /**< Request Updated */
    public final static int PJSIP_SC_REQUEST_PENDING = 491; /**< Request Pending */
    public final static int PJSIP_SC_UNDECIPHERABLE = 493; /**< Undecipherable	    */

    /* Server Failure 5xx */
    public final static int PJSIP_SC_INTERNAL_SERVER_ERROR = 500; /**< Internal Server Error*/
    public final static int PJSIP_SC_NOT_IMPLEMENTED = 501; /**< Not Implemented    */
    public final static int PJSIP_SC_BAD_GATEWAY = 502; /**< Bad Gateway	    */
    public final static int PJSIP_SC_SERVICE_UNAVAILABLE = 503; /**< Service Unavailable*/
    public final static int PJSIP_SC_SERVER_TIMEOUT = 504; /**< Server Timeout	    */
    public final static int PJSIP_SC_VERSION_NOT_SUPPORTED = 505; /**< SIP Version !supported*/
    public final static int PJSIP_SC_MESSAGE_TOO_LARGE = 513;/**<Message Too Large	   */
    public final static int PJSIP_SC_PRECONDITION_FAILURE = 580;

    public final static int PJSIP_SC_BUSY_EVERYWHERE = 600; /**<Busy Everywhere   */
    public final static int PJSIP_SC_DECLINE = 603; /**< Decline		    */
    public final static int PJSIP_SC_DOES_NOT_EXIST_ANYWHERE = 604; /**< not exist anywhere */
    public final static int PJSIP_SC_NOT_ACCEPTABLE_ANYWHERE = 606; /**< Not Acceptable	*/

    /* Transaction-level aliases */
    public final static int PJSIP_SC_TSX_TIMEOUT = 408;
    public final static int PJSIP_SC_TSX_TRANSPORT_ERROR = 503;

    /**
     * 700 lies above the 1xx to 6xx SIP classes, so code / 100 yields 7; 660 below gives 6 and
     * groups with 600 to 606.
     */
    public final static int PJSIP_SC_CSCALL_NET_BROCKEN = 700; /**<the network is broken*/
    //资源占用
    public final static int PJSIP_SC_CSCALL_IS_IN_USE = 660;

  }

  /**
   * Numbering does not follow the call's lifecycle: DISCONNECTING (7) sits after DISCONNECTED (6),
   * so a check like state >= DISCONNECTED also matches DISCONNECTING.
   */
  public final static class PjsipInvState {
    public final static int PJSIP_INV_STATE_NULL = 0;     /**< Before INVITE is sent or received  */
    public final static int PJSIP_INV_STATE_CALLING = PJSIP_INV_STATE_NULL + 1;     /**< After INVITE is sent      */
    public final static int PJSIP_INV_STATE_INCOMING = PJSIP_INV_STATE_NULL + 2;     /**< After INVITE is received  */
    public final static int PJSIP_INV_STATE_EARLY = PJSIP_INV_STATE_NULL + 3;     /**< After response with To tag*/
    public final static int PJSIP_INV_STATE_CONNECTING = PJSIP_INV_STATE_NULL + 4;     /**< After 2xx is sent/received*/
    public final static int PJSIP_INV_STATE_CONFIRMED = PJSIP_INV_STATE_NULL + 5;     /**< After ACK is sent/received*/
    public final static int PJSIP_INV_STATE_DISCONNECTED = PJSIP_INV_STATE_NULL + 6;     /**< Session is terminated    */
    public final static int PJSIP_INV_STATE_DISCONNECTING = PJSIP_INV_STATE_NULL + 7;     /**< Session is being terminated */
  }

}
