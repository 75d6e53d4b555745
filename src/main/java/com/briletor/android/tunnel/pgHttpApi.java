package com.briletor.android.tunnel;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// 功能：HTTP API接口。
public class pgHttpApi
{
    // Normal error = 0.
    // 错误，系统异常 = 1.
    // 错误，参数错误（类型、范围等） = 2.
    // 错误，类型错误（不支持此类型） = 3.
    // 错误，方法错误（不支持此方法） = 4.
    // 错误，对象错误（不能操作此对象） = 5.
    // 错误，状态错误（不适合此操作） = 6.
    // 错误，文件传输失败 = 7.
    // 错误，用户名错误 = 8.
    // 错误，密码错误 = 9.
    // 错误，还未登录 = 10.
    // 错误，网络数据异常 = 11.
    // 错误，操作超时（对方未响应请求） = 12.
    // 错误，请求被拒绝（权限受限） = 13.
    // 错误，资源忙（不适合重试） = 14.
    // 错误，对象已打开 = 15.
    // 错误，对象已关闭 = 16.
    // 错误，对象已存在 = 17.
    // 错误，对象不存在 = 18.
    // 错误，资源不足 = 19.
    // 错误，类型错误 = 20.
    // 错误，未通过校验 = 21.
    // 错误，请求的服务器故障 = 22.
    // 错误，参数的域错误 = 23.
    // 错误，没有数据 = 24.
    // Unknown error = 255.
    public static final int PG_ERR_Normal                       =0;
    /**
     * Every request method returns PG_ERR_System when no reply text arrived and PG_ERR_BadParam
     * when the reply lacks the expected prefix or its JSON can't be parsed. The other codes reach
     * callers only as the "result" value the service puts in its reply, which is returned
     * unchanged.
     */
    public static final int PG_ERR_System                       =1;
    public static final int PG_ERR_BadParam                     =2;
    public static final int PG_ERR_BadClass                     =3;
    public static final int PG_ERR_BadMethod                    =4;
    public static final int PG_ERR_BadObject                    =5;
    public static final int PG_ERR_BadStatus                    =6;
    public static final int PG_ERR_BadFile                      =7;
    public static final int PG_ERR_BadUser                      =8;
    public static final int PG_ERR_BadPass                      =9;
    public static final int PG_ERR_NoLogin                      =10;
    public static final int PG_ERR_Network                      =11;
    public static final int PG_ERR_Timeout                      =12;
    public static final int PG_ERR_Reject                       =13;
    public static final int PG_ERR_Busy                         =14;
    public static final int PG_ERR_Opened                       =15;
    public static final int PG_ERR_Closed                       =16;
    public static final int PG_ERR_Exist                        =17;
    public static final int PG_ERR_NoExist                      =18;
    public static final int PG_ERR_NoSpace                      =19;
    public static final int PG_ERR_BadType                      =20;
    public static final int PG_ERR_CheckErr                     =21;
    public static final int PG_ERR_BadServer                    =22;
    public static final int PG_ERR_BadDomain                    =23;
    public static final int PG_ERR_NoData                       =24;
    public static final int PG_ERR_Unknown                      =255;

    // 功能：隧道类型。
    // Unknown type = 0x0000
    // Offline type = 0xFFFF
    // Private subnet = 0x000C
    // Public IP address = 0x0004
    // NAT type, full cone = 0x0005
    // NAT type, host-restricted cone = 0x0006
    // NAT type, port-restricted cone = 0x0007
    // NAT type, symmetric = 0x0008
    // NAT type, inside same loop = 0x000D
    // TCP forwarding tunnel = 0x0010
    // HTTP forwarding tunnel = 0x0011
    // Peer forwarding tunnel = 0x0018
    public static final int TUNNEL_TYPE_Unknown                 =0x0000;
    public static final int TUNNEL_TYPE_Offline                 =0xFFFF;
    public static final int TUNNEL_TYPE_Private                 =0x000C;
    public static final int TUNNEL_TYPE_PublicIP                =0x0004;
    public static final int TUNNEL_TYPE_FullConeNAT             =0x0005;
    public static final int TUNNEL_TYPE_HostRestrictNAT         =0x0006;
    public static final int TUNNEL_TYPE_PortRestrictNAT         =0x0007;
    public static final int TUNNEL_TYPE_SymmetricNAT            =0x0008;
    public static final int TUNNEL_TYPE_NATLoop                 =0x000D;
    public static final int TUNNEL_TYPE_TCPForward              =0x0010;
    public static final int TUNNEL_TYPE_HTTPForward             =0x0011;
    public static final int TUNNEL_TYPE_PeerForward             =0x0018;

    // 功能：接入类型。
    // TCP = 0
    // HTTP proxy = 1
    // HTTP server forwarding = 2
    // 类型上限（无效） = 3
    public static final int CONNECT_TYPE_Tcp                    =0;
    public static final int CONNECT_TYPE_HttpProxy              =1;
    public static final int CONNECT_TYPE_HttpForward            =2;
    /**
     * This is an upper bound, not a usable type: ConnectAdd, ConnectDelete and ConnectQuery refuse
     * any iType of 3 or more with PG_ERR_BadParam before sending anything.
     */
    public static final int CONNECT_TYPE_Butt                   =3;

    // 功能：获取域信息结果。
    public static class ResDomainGet
    {
        public String        sDomain = "";              // 当前域。
    };

    // 功能：获取注释信息结果。
    public static class ResCommentGet
    {
        public String        sComment = "";             // 注释信息（JSON格式数据）。
    };

    // 功能：获取版本信息结果。
    public static class ResVersionGet
    {
        public String        sVersion = "";             // 版本信息。
    };

    // 功能：获取Peer信息结果。
    public static class ResPeerInfoGet
    {
        public String        sPeerID = "";              // 标识。
        /**
         * Copied from the reply's "type" key by PeerInfoGet and meant to hold one of the
         * TUNNEL_TYPE_ values.
         */
        public int           iType = 0;                 // 隧道类型。
        public String        sAddrLocal = "";           // 本地地址。
        public String        sAddrRemote = "";          // 远端地址。
        public String        sTunnelLocal = "";         // 本地隧道地址。
        public String        sTunnelRemote = "";        // 远端隧道地址。
        public String        sPrivRemote = "";          // 远端备用地址。
    };

    // 功能：开启端口监听结果。
    public static class ResConnectAdd
    {
        public String        sClientAddr = "";          // 监听地址。
    };

    // 功能：开启端口监听查询结果。
    public static class ResConnectQuery
    {
        public String        sClientAddr = "";          // 监听地址。
    };

    // 功能：开启端口监听查询结果。
    public static class ResConnectLocalQuery
    {
        public String        sPeerID = "";              // 标识。
        /**
         * Copied from the reply's "type" key by ConnectLocalQuery and meant to hold one of the
         * CONNECT_TYPE_ values.
         */
        public int           iType = 0;                 // 接入类型。
        /**
         * Set to true when the reply's "encrypt" integer is nonzero.
         */
        public boolean       bEncrypt = false;          // 是否加密。
        public String        sListenAddr = "";          // 监听地址。
        public String        sClientAddr = "";          // 监听地址。
    };

    // 功能：服务器请求结果。
    public static class ResServerRequest
    {
        public String        sData = "";                // 查询结果。
    };

    // 功能：推送通知回调函数。
    public static interface NotifyCallback
    {
        void OnNotify(String sData);
    }

    // 变量：请求超时时长（毫秒）。
    private int             m_iTimeout = 2000;
    // 变量：请求主机。
    // Format: ip:port
    // or name:port
    private String          m_sHost = "127.0.0.1:17881";
    // 变量：推送数据通知回调函数。
    private NotifyCallback  m_notifyCallback = null;
    // 变量：推送数据通知回调句柄。
    private Handler         m_handlerNotify = null;
    // 变量：推送数据通道。
    private volatile HttpURLConnection m_urlCnntNotify = null;
    // 变量：推送数据接收线程。
    private Thread          m_threadNotify = null;
    // 变量：线程退出标记。
    private volatile boolean m_bThreadExit = false;
    // 类：HTTP请求线程。
    class RequestThread extends Thread
    {
        /**
         * Inside this class, m_sHost and m_iTimeout are the thread's own fields, which hide the
         * outer fields of the same names, so the constructor fills these copies and run reads only
         * them.
         */
        public RequestThread(String sMethod, String sHost, String sURI, String sBody, int iTimeout)
        {
            super();
            m_sMethod = sMethod;
            m_sHost = sHost;
            m_sURI = sURI;
            m_sBody = sBody;
            m_iTimeout = iTimeout;
            m_bSuccess = false;
        }

        /**
         * Does the whole exchange on this thread: it opens the connection, writes the body for
         * POST, and reads the reply until the stream ends. It records the text only when every
         * step succeeded, and any exception leaves m_bSuccess false.
         */
        public void run()
        {
            BufferedReader  reader = null;
            HttpURLConnection urlCnnt = null;
            try {
                // 创建连接通道。
                urlCnnt = (HttpURLConnection)new URL("http://" + m_sHost + "/" + m_sURI).openConnection();
                // 设置参数。
                urlCnnt.setConnectTimeout(m_iTimeout);
                // The same timeout bounds the connect and each wait for data. When either runs
                // out, the exception lands in the catch block and the request counts as failed.
                urlCnnt.setReadTimeout(m_iTimeout);
                urlCnnt.setRequestMethod(m_sMethod);
                urlCnnt.setUseCaches(false);
                // 设置请求参数。
                if(m_sMethod.equals("POST")) {
                    urlCnnt.setDoOutput(true);
                    // Writing the body before getInputStream sends it as part of the request.
                    // getBytes() uses the platform default charset.
                    urlCnnt.getOutputStream().write(m_sBody.getBytes());
                }
                // 读取返回。
                reader = new BufferedReader(new InputStreamReader(urlCnnt.getInputStream()));
                // readLine drops line terminators, so a reply sent as "a\nb" is stored as "ab".
                // The JSON parsers below see one joined line.
                StringBuffer resultBuffer = new StringBuffer();
                String tempLine;
                while((tempLine=reader.readLine())!=null) {
                    resultBuffer.append(tempLine);
                }
                reader.close();
                // 断开连接。
                urlCnnt.disconnect();
                // 保存返回的数据。
                m_sRespText = resultBuffer.toString();
                // Set only after the full reply has been read. An error status such as 404 makes
                // getInputStream throw in HttpURLConnection, so it also ends here as a failure.
                m_bSuccess = true;
            } catch(Exception e) {
                e.printStackTrace();
                m_bSuccess = false;
            } finally {
                // Releases the reader and connection on the exception path, where the closes
                // inside the try block were skipped.
                try {
                    if(reader != null) {
                        reader.close();
                    }
                    if(urlCnnt != null) {
                        urlCnnt.disconnect();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Returns null for a failed request, which HttpRequest passes on and every public method
         * maps to PG_ERR_System. It is meaningful only after the thread has ended, which
         * HttpRequest ensures with join.
         */
        public String GetRespText()
        {
            String sResult = null;
            if(m_bSuccess) {
                sResult = m_sRespText;
            }
            return sResult;
        }

        private String  m_sMethod = "";
        private String  m_sHost = "";
        private String  m_sURI = "";
        private String  m_sBody = "";
        private int     m_iTimeout = 0;
        /**
         * Stays "" until a successful run, so a successful empty reply yields "" rather than null,
         * and callers then report it as PG_ERR_BadParam.
         */
        private String  m_sRespText = "";
        private boolean m_bSuccess = false;
    }; /*RequestThread*/
    // 类：推送数据接收线程。
    class NotifyThread extends Thread
    {
        /**
         * Delegates to the outer NotifyThreadProc, so the loop reads and writes the outer m_sHost,
         * m_urlCnntNotify, m_bThreadExit and m_handlerNotify.
         */
        public void run()
        {
            NotifyThreadProc();
        }
    };
    // 功能：设置HTTP主机。
    // 参数：sHost=HTTP主机（服务器主机）
    // 返回：无.
    public void SetHttpHost(String sHost)
    {
        // An empty string is ignored and the previous host stays. sHost must not be null, because
        // equals is called on it.
        if(!sHost.equals("")) {
            m_sHost = sHost;
        }
    }

    // 功能：设置HTTP请求超时。
    // 参数：iTimeout=超时时长（毫秒）
    // 返回：无.
    public void SetTimeout(int iTimeout)
    {
        // Zero or negative values are ignored, so the previous value, 2000 ms by default, stays in
        // force for later requests.
        if(iTimeout > 0) {
            m_iTimeout = iTimeout;
        }
    }

    // 功能：设置域。
    // 参数：sPassword=访问口令。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int DomainSet(String sPassword)
    {
        // The password is URL-encoded, so characters like '&', '#' or spaces reach the service as
        // they are.
        String sURI = "domainset?passcode=" + Uri.encode(sPassword);
        // The reply is expected as "domainset:" followed by JSON holding an integer "result".
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("domainset:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            // The prefix "domainset:" has 10 characters, so substring(10) starts at the JSON. For
            // the reply domainset:{"result":0}, parsing yields result 0, which is returned as
            // PG_ERR_Normal.
            JSONObject json = new JSONObject(sRespText.substring(10));
            int iResult = json.getInt("result");
            return iResult;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：获取域。
    // 参数：res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int DomainGet(ResDomainGet res)
    {
        // Takes no parameters and sends the bare command "domainget".
        String sRespText = HttpRequest("GET", m_sHost, "domainget", "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("domainget:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(10));
            // No "result" key is checked here: success depends only on a "domain" string being
            // present, and a missing key throws and gives PG_ERR_BadParam.
            res.sDomain = json.getString("domain");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：设置注释。
    // 参数：sComment=注释信息（JSON格式数据）。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int CommentSet(String sComment)
    {
        // The comment is JSON text, URL-encoded in the query string.
        String sURI = "commentset?comment=" + Uri.encode(sComment);
        // Same exchange as DomainSet with the prefix "commentset:", whose 11 characters are
        // skipped below.
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("commentset:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(11));
            int iResult = json.getInt("result");
            return iResult;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：获取注释。
    // 参数：res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int CommentGet(ResCommentGet res)
    {
        String sRespText = HttpRequest("GET", m_sHost, "commentget", "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("commentget:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(11));
            // Stores the comment as the raw string under "comment". Any JSON inside it is left for
            // the caller to parse.
            res.sComment = json.getString("comment");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：设置隧道。
    // 参数：sPassword=访问口令。
    //      sComment=注释信息。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int TunnelSet(String sPassword, String sComment)
    {
        // Both values are appended URL-encoded.
        String sURI = "tunnelset?passcode=" + Uri.encode(sPassword) + "&comment=" + Uri.encode(sComment);
        // Sends both the passcode and the comment in one request and returns the service's
        // "result" code unchanged.
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("tunnelset:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(10));
            int iResult = json.getInt("result");
            return iResult;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：获取版本。
    // 参数：res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int VersionGet(ResVersionGet res)
    {
        // The reply prefix "versionget:" has 11 characters. The method succeeds once a "version"
        // string is present.
        String sRespText = HttpRequest("GET", m_sHost, "versionget", "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("versionget:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(11));
            res.sVersion = json.getString("version");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：获取对端信息。
    // 参数：sPeerID=对端标识。
    //      res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int PeerInfoGet(String sPeerID, ResPeerInfoGet res)
    {
        // The peer ID is appended as given.
        String sURI = "peerinfoget?peerid=" + sPeerID;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("peerinfoget:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(12));
            int iResult = json.getInt("result");
            // When the service reports an error, res is left untouched. If a later key is missing,
            // the fields read before it have already been written while the method still returns
            // PG_ERR_BadParam.
            if(iResult != PG_ERR_Normal) {
                return iResult;
            }
            res.sPeerID = json.getString("peerid");
            res.iType = json.getInt("type");
            res.sAddrLocal = json.getString("addrlocal");
            res.sAddrRemote = json.getString("addrremote");
            res.sTunnelLocal = json.getString("tunnellocal");
            res.sTunnelRemote = json.getString("tunnelremote");
            res.sPrivRemote = json.getString("privremote");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：开启端口监听。
    // 参数：sSession=会话标识。
    //      sPeerID=对端标识。
    //      iType=接入类型。
    //      bEncrypt=是否加密。
    //      sListenAddr=请求数据的服务地址与端口。
    //      sClientAddr=客户地址与端口。
    //      res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ConnectAdd(String sSession, String sPeerID, int iType, boolean bEncrypt,
                          String sListenAddr, String sClientAddr, ResConnectAdd res)
    {
        // The type check comes first, so an out-of-range type costs no network round trip.
        if(iType >= CONNECT_TYPE_Butt) {
            return PG_ERR_BadParam;
        }
        String sURI = "cnntadd?session=" + sSession;
        sURI = sURI + "&peerid=" + sPeerID;
        sURI = sURI + "&type=" + iType;
        sURI = sURI + "&encrypt=" + (bEncrypt ? 1 : 0);
        sURI = sURI + "&listenaddr=" + sListenAddr;
        sURI = sURI + "&clientaddr=" + sClientAddr;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("cnntadd:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(8));
            int iResult = json.getInt("result");
            if(iResult != PG_ERR_Normal) {
                return iResult;
            }
            // The client address in the reply is what the caller receives, and it can differ from
            // the sClientAddr that was sent.
            res.sClientAddr = json.getString("clientaddr");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：关闭端口监听。
    // 参数：sSession=会话标识。
    //      sPeerID=对端标识。
    //      iType=接入类型。
    //      bEncrypt=是否加密。
    //      sListenAddr=请求数据的服务地址与端口。
    //      sClientAddr=客户地址与端口。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ConnectDelete(String sSession, String sPeerID, int iType, boolean bEncrypt,
                             String sListenAddr, String sClientAddr)
    {
        // Takes the same parameters as ConnectAdd and builds the same query shape under
        // "cnntdelete". It returns only the result code.
        if(iType >= CONNECT_TYPE_Butt) {
            return PG_ERR_BadParam;
        }
        String sURI = "cnntdelete?session=" + sSession;
        sURI = sURI + "&peerid=" + sPeerID;
        sURI = sURI + "&type=" + iType;
        sURI = sURI + "&encrypt=" + (bEncrypt ? 1 : 0);
        sURI = sURI + "&listenaddr=" + sListenAddr;
        sURI = sURI + "&clientaddr=" + sClientAddr;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("cnntdelete:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            // The prefix "cnntdelete:" has 11 characters.
            JSONObject json = new JSONObject(sRespText.substring(11));
            int iResult = json.getInt("result");
            return iResult;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：查询端口监听。
    // 参数：sPeerID=对端标识。
    //      iType=接入类型。
    //      sListenAddr=请求数据的服务地址与端口。
    //      res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ConnectQuery(String sPeerID, int iType, String sListenAddr, ResConnectQuery res)
    {
        // Looks up a listener by peer, type and listen address, then returns the client address
        // the service reports for it.
        if(iType >= CONNECT_TYPE_Butt) {
            return PG_ERR_BadParam;
        }
        String sURI = "cnntquery?peerid=" + sPeerID;
        sURI = sURI + "&type=" + iType;
        sURI = sURI + "&listenaddr=" + sListenAddr;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("cnntquery:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(10));
            int iResult = json.getInt("result");
            if(iResult != PG_ERR_Normal) {
                return iResult;
            }
            res.sClientAddr = json.getString("clientaddr");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：本地关闭端口监听。
    // 参数：sSession=会话标识。
    //      sClientAddr=客户地址与端口。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ConnectLocalDelete(String sSession, String sClientAddr)
    {
        // Identifies the listener only by session and client address, with no peer or type.
        String sURI = "cnntlcldelete?session=" + sSession;
        sURI = sURI + "&clientaddr=" + sClientAddr;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("cnntlcldelete:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            // The prefix "cnntlcldelete:" has 14 characters.
            JSONObject json = new JSONObject(sRespText.substring(14));
            int iResult = json.getInt("result");
            return iResult;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：本地查询端口监听。
    // 参数：sClientAddr=客户地址与端口。
    //      res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ConnectLocalQuery(String sClientAddr, ResConnectLocalQuery res)
    {
        // This is the reverse lookup of ConnectQuery: it starts from the client address and fills
        // every field of ResConnectLocalQuery.
        String sURI = "cnntlclquery?clientaddr=" + sClientAddr;
        String sRespText = HttpRequest("GET", m_sHost, sURI, "", m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("cnntlclquery:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(13));
            int iResult = json.getInt("result");
            if(iResult != PG_ERR_Normal) {
                return iResult;
            }
            res.sPeerID = json.getString("peerid");
            res.iType = json.getInt("type");
            // Any nonzero integer counts as encrypted, so 1 and 2 both give true. A non-integer
            // value throws and the method returns PG_ERR_BadParam.
            res.bEncrypt = (json.getInt("encrypt") == 0 ? false : true);
            res.sListenAddr = json.getString("listenaddr");
            res.sClientAddr = json.getString("clientaddr");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：向Server发送请求。
    // 参数：sBody=请求内容（JSON格式数据）。
    //      res=结果返回。
    // 返回：PG_ERR_Normal=成功，其它=错误码。
    public int ServerRequest(String sBody, ResServerRequest res)
    {
        // This is the only POST request: sBody goes in the request body, not the URL, and the
        // reply is prefixed "userextend:".
        String sRespText = HttpRequest("POST", m_sHost, "userextend", sBody, m_iTimeout);
        if(sRespText == null) {
            return PG_ERR_System;
        } else if(sRespText.indexOf("userextend:") != 0) {
            return PG_ERR_BadParam;
        }
        try {
            JSONObject json = new JSONObject(sRespText.substring(11));
            int iResult = json.getInt("result");
            if(iResult != PG_ERR_Normal) {
                return iResult;
            }
            // The "data" value is handed back as a string for the caller to interpret.
            res.sData = json.getString("data");
            return PG_ERR_Normal;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return PG_ERR_BadParam;
    }

    // 功能：开启推送通知。
    // 参数：callback=通知回调函数。
    // 返回：true=成功，false=失败。
    public boolean ServerNotifyEnable(NotifyCallback callback)
    {
        // The no-argument Handler constructor binds to the Looper of the calling thread. On a
        // thread without a Looper it throws, and this method then returns false with the callback
        // already stored but no thread started.
        try {
            // 注册参数。
            m_notifyCallback = callback;
            // 创建句柄。
            m_handlerNotify = new Handler() {
                // Runs on the thread whose Looper the Handler was bound to, not on the receiving
                // thread, so OnNotify is called there.
                public void handleMessage(Message msg) {
                    Log.d("pgHttpApi", "handleMessage: Notify=" + msg.obj.toString());
                    // After ServerNotifyDisable clears the callback, messages still queued are
                    // dropped here.
                    if(m_notifyCallback == null) {
                        return;
                    }
                    String sRespText = msg.obj.toString();
                    if(sRespText.indexOf("pushget:") != 0) {
                        return;
                    }
                    try {
                        // The prefix "pushget:" has 8 characters. A reply with a nonzero "result"
                        // or the wrong prefix is dropped without telling the callback.
                        JSONObject json = new JSONObject(sRespText.substring(8));
                        int iResult = json.getInt("result");
                        if(iResult != PG_ERR_Normal) {
                            return;
                        }
                        m_notifyCallback.OnNotify(json.getString("data"));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // 启动推送数据接收线程。
            m_bThreadExit = false;
            // The exit flag is reset before the thread starts, so the loop does not stop at once
            // after an earlier disable.
            m_threadNotify = new NotifyThread();
            m_threadNotify.start();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 功能：停止推送通知。
    // 参数：无。
    // 返回：无。
    public void ServerNotifyDisable()
    {
        // The order matters: first set the flag, then break any blocking read by disconnecting,
        // then wait. The handler and callback are cleared only after the thread has ended, so the
        // loop never reaches a null m_handlerNotify.
        try {
            // 标记退出。
            m_bThreadExit = true;
            // 断开接收。
            HttpURLConnection urlCnnt = m_urlCnntNotify;
            if(urlCnnt != null) {
                // Disconnecting from this thread makes the receiving thread's pending connect or
                // read fail, so it reaches the loop test and sees the exit flag.
                urlCnnt.disconnect();
                m_urlCnntNotify = null;
            }
            // 等待退出。
            if(m_threadNotify != null) {
                // Waits for the receiving thread to finish: the connection above was disconnected,
                // or the thread sees the exit flag before it connects.
                m_threadNotify.join();
                m_threadNotify = null;
            }
            // 清除注册。
            m_handlerNotify = null;
            // Clearing the callback lets the Handler ignore messages that were posted before the
            // thread stopped.
            m_notifyCallback = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 功能：发送HTTP请求。
    // 参数：sMethod=请求方法。
    //      sHost=主机。
    //      sURI=请求地址。
    //      sBody=请求的数据。
    //      iTimeout=请求超时时长（毫秒）。
    // 返回：成功，返回响应文本；失败，返回null。
    private String HttpRequest(String sMethod, String sHost, String sURI, String sBody, int iTimeout)
    {
        // Only "GET" and "POST" are accepted. Anything else returns null, which callers report as
        // PG_ERR_System.
        if(!sMethod.equals("GET") && !sMethod.equals("POST")) {
            Log.d("pgHttpApi", "HttpRequest: Invalid HTTP method.");
            return null;
        }
        // 发送请求。
        try {
            // The network work runs on the new thread, while join blocks the caller until it ends.
            // Join also makes the thread's writes to its result fields visible to the GetRespText
            // call that follows.
            RequestThread thread = new RequestThread(sMethod, sHost, sURI, sBody, iTimeout);
            thread.start();
            thread.join();
            String resp = thread.GetRespText();
            if(resp != null) {
                Log.d("pgHttpApi", "HttpRequest: resp=" + resp);
            }
            return resp;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 功能：推送通知接收线程。
    // 参数：无。
    // 返回：无。
    private void NotifyThreadProc()
    {
        // Each pass is one long poll: it opens "pushget", waits for the whole reply, posts it to
        // the Handler, and starts again until m_bThreadExit is set. An exception ends only that
        // pass.
        while(!m_bThreadExit) {
            BufferedReader  reader = null;
            try {
                // 创建连接通道。
                m_urlCnntNotify = (HttpURLConnection)new URL("http://" + m_sHost + "/pushget").openConnection();
                // 设置参数。
                m_urlCnntNotify.setConnectTimeout(3000);
                // The 3,600,000 ms read timeout (60*60*1000) lets a poll wait up to an hour for a
                // push. When it runs out, the exception path starts a new poll.
                m_urlCnntNotify.setReadTimeout(60*60*1000);
                m_urlCnntNotify.setRequestMethod("GET");
                m_urlCnntNotify.setUseCaches(false);
                // This check lets a disable that arrives during setup stop the thread before it
                // blocks in getInputStream.
                if(m_bThreadExit) {
                    break;
                }
                // 读取返回。
                reader = new BufferedReader(new InputStreamReader(m_urlCnntNotify.getInputStream()));
                StringBuffer resultBuffer = new StringBuffer();
                String tempLine;
                while((tempLine=reader.readLine())!=null) {
                    resultBuffer.append(tempLine);
                }
                reader.close();
                m_urlCnntNotify.disconnect();
                // Cleared before posting, so a later ServerNotifyDisable finds no connection to
                // disconnect.
                m_urlCnntNotify = null;
                // 将返回的数据包交给通知句柄处理。
                Message msg = m_handlerNotify.obtainMessage();
                msg.obj = resultBuffer.toString();
                m_handlerNotify.sendMessage(msg);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(reader != null) {
                        reader.close();
                    }
                    // Releases the connection when an exception skipped the normal close,
                    // including after ServerNotifyDisable has already disconnected it.
                    if(m_urlCnntNotify != null) {
                        m_urlCnntNotify.disconnect();
                        m_urlCnntNotify = null;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
