/*
 * Declares the Java side of the native "pgJniTunnel" library. The class loads the library once,
 * when the class is first initialized, and then exposes it only through static native methods.
 * Most of these return an int status code, and the ERROR constants give the values callers can
 * compare against. Results that are not status codes come back through the small Out holder
 * objects that callers pass in. The STA and CNNT constants name the numeric login states and
 * connection kinds exchanged with the native code.
 */
package com.briletor.tunnel.android;

public class pgJniTunnel
{
	/* --- Constant --- */
	public static final String PG_MODE_LIB = "pgJniTunnel";

	/**
	 * Zero means success and every failure code is negative, so a caller can test the result with
	 * less than zero before looking for a specific code.
	 */
	public static final int PG_TUNNEL_ERROR_OK = 0;
	public static final int PG_TUNNEL_ERROR_SYSTEM = -1;
	public static final int PG_TUNNEL_ERROR_BADPARAM = -2;
	public static final int PG_TUNNEL_ERROR_BADSTATUS = -6;
	public static final int PG_TUNNEL_ERROR_NETWORK = -11;
	public static final int PG_TUNNEL_ERROR_TIMEOUT = -12;
	public static final int PG_TUNNEL_ERROR_REJECT = -13;
	public static final int PG_TUNNEL_ERROR_BUSY = -14;
	public static final int PG_TUNNEL_ERROR_NOEXIST = -18;
	public static final int PG_TUNNEL_ERROR_NOIMP = -127;

	/**
	 * This has the same numeric value as PG_TUNNEL_STA_LOGIN_SUCCESS, so the two cannot be told
	 * apart by value alone.
	 */
	public static final int PG_TUNNEL_GET_STA_LOGIN = 0x00000000;

	/**
	 * The numbering has gaps (1 to 3, 0x0C to 0x0F, 0x18 to 0x1F), so these codes cannot be
	 * treated as a dense range or used to index an array.
	 */
	public static final int PG_TUNNEL_STA_LOGIN_SUCCESS = 0x00000000;
	public static final int PG_TUNNEL_STA_LOGIN_CONFIG = 0x00000004;
	public static final int PG_TUNNEL_STA_LOGIN_SYSINFO = 0x00000005;
	public static final int PG_TUNNEL_STA_LOGIN_RESOLUTION = 0x00000006;
	public static final int PG_TUNNEL_STA_LOGIN_BUILDACCOUNT = 0x00000007;
	public static final int PG_TUNNEL_STA_LOGIN_INITNODE = 0x00000008;
	public static final int PG_TUNNEL_STA_LOGIN_INITFAILED = 0x00000009;
	public static final int PG_TUNNEL_STA_LOGIN_LOGINFAILED = 0x0000000A;
	public static final int PG_TUNNEL_STA_LOGIN_LOGOUTED = 0x0000000B;
	public static final int PG_TUNNEL_STA_LOGIN_REQUESTING = 0x00000010;
	public static final int PG_TUNNEL_STA_LOGIN_TIMEOUT = 0x00000011;
	public static final int PG_TUNNEL_STA_LOGIN_NETWORK = 0x00000012;
	public static final int PG_TUNNEL_STA_LOGIN_BADUSER = 0x00000013;
	public static final int PG_TUNNEL_STA_LOGIN_BADPASS = 0x00000014;
	public static final int PG_TUNNEL_STA_LOGIN_REJECT = 0x00000015;
	public static final int PG_TUNNEL_STA_LOGIN_BUSY = 0x00000016;
	public static final int PG_TUNNEL_STA_LOGIN_FAILED = 0x00000017;
	public static final int PG_TUNNEL_STA_LOGIN_KICKOUT = 0x00000020;
	public static final int PG_TUNNEL_STA_LOGIN_UNKNOWN = 0x00000100;

	/**
	 * These values are not declared in numeric order: PeerFwd (0x18) comes before TunnelTCP
	 * (0x10). Offline uses 0xFFFF, far outside the other values.
	 */
	public static final int PG_TUNNEL_CNNT_Unknown = 0x00000000;
	public static final int PG_TUNNEL_CNNT_IPV4_Pub = 0x00000004;
	public static final int PG_TUNNEL_CNNT_IPV4_NATConeFull = 0x00000005;
	public static final int PG_TUNNEL_CNNT_IPV4_NATConeHost = 0x00000006;
	public static final int PG_TUNNEL_CNNT_IPV4_NATConePort = 0x00000007;
	public static final int PG_TUNNEL_CNNT_IPV4_NATSymmet = 0x00000008;
	public static final int PG_TUNNEL_CNNT_IPV4_Private = 0x0000000C;
	public static final int PG_TUNNEL_CNNT_IPV4_NATLoop = 0x0000000D;
	public static final int PG_TUNNEL_CNNT_IPV4_PeerFwd = 0x00000018;
	public static final int PG_TUNNEL_CNNT_IPV4_TunnelTCP = 0x00000010;
	public static final int PG_TUNNEL_CNNT_IPV4_TunnelHTTP = 0x00000011;
	public static final int PG_TUNNEL_CNNT_IPV6_Pub = 0x00000020;
	public static final int PG_TUNNEL_CNNT_IPV6_TunnelTCP = 0x00000028;
	public static final int PG_TUNNEL_CNNT_IPV6_TunnelHTTP = 0x00000029;
	public static final int PG_TUNNEL_CNNT_Offline = 0x0000FFFF;


	/* --- Load Library --- */
	static
	{
		try
		{
			// The short name is mapped to the platform's file name, which is libpgJniTunnel.so on
			// Android.
			System.loadLibrary(PG_MODE_LIB);
		}
		catch (Exception e)
		{
			System.out.println("Load "+PG_MODE_LIB+": "+e.toString());
		}
	}


	/* --- Out --- */
	public static class OutVersion
	{
		/**
		 * Java passes object references by value and cannot rebind a caller's String, so each Out
		 * class is a mutable holder whose public field carries a result back out of a native call.
		 */
		public String sVersion;
	}

	public static class OutSysInfo
	{
		public String SysInfo;
	}

	public static class OutStatus
	{
		public int iStatus;
	}

	public static class OutData
	{
		/**
		 * Starting with an empty string means a read before any write gives "" rather than null.
		 * OutVersion, OutSysInfo, OutPeerInfo and OutConnectInfo have no such default.
		 */
		public String sData = "";
	}

	public static class OutComment
	{
		public String sComment = "";
	}

	public static class OutPeerInfo
	{
		public String sPeerID;
		public int iType;
		public String sAddrLocal;
		public String sAddrRemote;
		public String sPrivateRemote;
		public String sTunnelLocal;
		public String sTunnelRemote;
	}

	public static class OutClientAddr
	{
		public String sClientAddr = "";
	}


	public static class OutConnectInfo
	{
		public String sPeerID;
		public int iType;
		public int iEncrypt;
		public String sListenAddr;
		public String sClientAddr;
	}

	public static class OutDomain
	{
		public String sDomain = "";
	}

	public static class OutSelf
	{
		public String sSelf = "";
	}


	/* --- 实现 --- */
	public static native int	Start(String sConfig, String sParam);
	public static native int	StatusGet(int iType, OutStatus oStatus);
	public static native int	SetCfgParam(String sCfgParam);
	public static native int	SelfGet(OutSelf oBuf);
	public static native int	CommentSet(String sComment);
	public static native int	CommentGet(OutComment oBuf);
	public static native int	DomainSet(String sDomain);
	public static native int	DomainGet(OutDomain oBuf);
	public static native int	PeerInfoGet(String sPeerID, OutPeerInfo oBuf);
	/**
	 * ConnectAdd, ConnectQuery and ConnectDelete take the same peer, type, encrypt and
	 * listen-address group of arguments. Only Add and Delete also take a session and a client
	 * address.
	 */
	public static native int	ConnectAdd(String sSession, String sPeerID, int iType, int iEncrypt,
									String sListenAddr, String sClientAddr, OutClientAddr oBuf);
	public static native int	ConnectQuery(String sPeerID, int iType, int iEncrypt,
									String sListenAddr, OutClientAddr oBuf);
	public static native int	ConnectDelete(String sSession, String sPeerID, int iType, int iEncrypt,
									String sListenAddr, String sClientAddr);
	/**
	 * Takes a numeric index rather than a peer ID, and fills one OutConnectInfo per call.
	 */
	public static native int	ConnectEnum(int iIndex, OutConnectInfo oBuf);
	public static native int	ConnectLocalQuery(String sListenAddr, OutConnectInfo oBuf);
	public static native int	ConnectLocalDelete(String sListenAddr, String sClientAddr);
	public static native int	TunnelSet(String sType, String sTunnel);

	// User extend request
	public static native int	UserExtend(String sRequest, OutData oBuf, int iBufSize);
	public static native int	PushGet(OutData oPushNotify, int context);

	public static native int	SysInfo(String sType, OutSysInfo oBuf);

	public static native int	VersionGet(OutVersion oVer);
	/**
	 * Unlike every other native method here, Stop returns void, so it gives no status code to
	 * check.
	 */
	public static native void	Stop();
}
