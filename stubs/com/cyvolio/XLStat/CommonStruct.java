// Stand-in for the closed XLStat statistics SDK's com.cyvolio.XLStat.CommonStruct. Only the
// init struct that StatHelper fills is declared; it holds the values and nothing more.
package com.cyvolio.XLStat;

public class CommonStruct {

    public static class XLStatInitStruct {
        public String productName;
        public String productKey;
        public String productVersion;
        public String peerID;
        public String installchannel;
        public String configPath;
    }
}
