package com.prisania.easiwaycommon.Model;

import lombok.Data;

@Data
public class VersionModel {
    String id;
    String platform;
    String version_string;
    String name;


    /**
     * Returns 1 when version2 is newer, -1 when older and 0 when equal; compare("1.2", "1.10") gives 1
     * because parts compare as numbers, not text.
     */
    public static int compare(String version1, String version2) {
        try {

            // Sentinel results: -9 for a null argument, -10 when a part is not an integer; neither
            // means "older".
            if(version1 == null || version2 == null)
            {
                return -9;
            }

            String[] vals1 = version1.split("\\.");
            String[] vals2 = version2.split("\\.");
            int i = 0;
            // compare ordinal numbers pairwise up to the length of the shortest version string
            while (i < vals1.length && i < vals2.length) {
                if(Integer.valueOf(vals2[i]) > Integer.valueOf(vals1[i]))
                    return 1;
                else if(Integer.valueOf(vals2[i]) < Integer.valueOf(vals1[i]))
                    return -1;
                i++;
            }

            // the strings are equal or one string is a prefix of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return (vals2.length < vals1.length)? -1 : ((vals2.length == vals1.length)? 0: 1);
        }catch (Exception ex)
        {
            return -10;
        }
    }
}
