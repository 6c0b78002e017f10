/*
 * Rewrites cell messages into the prefix scheme that the category sets of the prefix service
 * recognise. The text before the first colon is the prefix. mapPrefix picks a family by its
 * leading characters and delegates to a per-family table, then the value after the colon is
 * appended back unchanged. Prefixes matching no rule pass through as they are. The single instance
 * is created on the first getInstance call and reused after that.
 */
package eu.pelnerix.smartloadcell.connection.ble;

/**
 * This class translates the messages received via the BLE connection to the protocol standard
 */
public class BLEMessageMapperService {
    private static BLEMessageMapperService INSTANCE;

    private BLEMessageMapperService(){}

    public static BLEMessageMapperService getInstance(){
        if(INSTANCE == null){
            INSTANCE = new BLEMessageMapperService();
        }
        return INSTANCE;
    }

    /**
     * Example: "@|F:5" has the prefix "@|F", which mapSettingsPrefix turns into "@|SR", giving
     * "@|SR:5". A message without a colon stays unchanged unless it is exactly "@|O".
     */
    public String getBLEMessage(final String msg){
        String prefix = "";
        String value = "";
        String result = msg;

        if(msg.contains(":")){
            prefix = msg.substring(0, msg.indexOf(':'));
            // Only the first colon splits the message, so "@<0:1:2" keeps the value "1:2".
            value = msg.substring(msg.indexOf(':')+1);
            result = mapPrefix(prefix)+":"+value;
        } else if(msg.equals("@|O")){
            result = "@!Of:1";
        }

        return result;
    }

    private String mapPrefix(String prefix){
        String result = prefix;
        // The "@|X" test must come before the broader "@|" test, otherwise factory prefixes would
        // go to the settings table.
        if(prefix.startsWith("@|X")){
            result = mapFactoryPrefix(prefix);
        } else if(prefix.startsWith("@|")){
            result = mapSettingsPrefix(prefix);
        } else if(prefix.startsWith("@#|M")){
            result = "@|TM";
        } else if(prefix.startsWith("@<") || prefix.startsWith("@>")){
            result = mapCalibPrefix(prefix);
        } else if(prefix.startsWith("#<") || prefix.startsWith("#>")){
            result = mapOther(prefix);
        } else if(prefix.equals("@T")){
            result = "@!Rn";
        } else if(prefix.equals("@P")){
            result = "@!Sp";
        }
        return result;
    }

    private String mapCalibPrefix(String prefix){
        String result;
        String suffix;
        // The character after "@" chooses the bracket: "<" becomes "{" and ">" becomes "}".
        String configType = prefix.startsWith("@<") ? "@{" : "@}";

        // This default keeps any unlisted suffix, so "@<7" becomes "@{7". The switch then replaces
        // known codes, so "@>2" becomes "@}N0".
        result = configType + prefix.substring(2);
        suffix = prefix.substring(2);

        switch (suffix){
            case "0":
                result = configType.concat("P0");
                break;
            case "1":
                result = configType.concat("P1");
                break;
            case "2":
                result = configType.concat("N0");
                break;
            case "3":
                result = configType.concat("N1");
                break;
            case "N":
                result = configType.concat("CV");
                break;
            case "C":
                result = configType.concat("CU");
                break;
            case "4":
                result = configType.concat("M0");
                break;
            case "5":
                result = configType.concat("MV");
                break;
            case "6":
                result = configType.concat("MG");
                break;
        }
        return result;
    }

    private String mapSettingsPrefix(String prefix){
        String result;
        switch (prefix){
            case "@|F":
                result = "@|SR";
                break;
            case "@|S":
                result = "@|OT";
                break;
            default:
                result = prefix;
        }

        return result;
    }

    /**
     * Codes with "X1" map to "<" or "{" forms and those with "X2" map to the matching ">" or "}"
     * forms. "X0" codes stay in the "@|" family.
     */
    private String mapFactoryPrefix(String prefix){
        String result;

        switch (prefix){
            case "@|X1L":
                result = "@<ZR";
                break;
            case "@|X1R":
                result = "@<R0";
                break;
            case "@|X1G":
                result = "@<PG";
                break;
            case "@|X1C":
                result = "@{CM";
                break;
            case "@|X1T":
                result = "@<CT";
                break;
            case "@|X1U":
                result = "@<U0";
                break;
            case "@|X2L":
                result = "@>ZR";
                break;
            case "@|X2R":
                result = "@>R0";
                break;
            case "@|X2G":
                result = "@>PG";
                break;
            case "@|X2C":
                result = "@}CM";
                break;
            case "@|X2T":
                result = "@>CT";
                break;
            case "@|X2U":
                result = "@>U0";
                break;
            case "@|X0C":
                result = "@|CN";
                break;
            case "@|X0N":
                result = "@|N0";
                break;
            case "@|X0M":
                result = "@|SM";
                break;
            default:
                result = prefix;
        }

        return result;
    }

    private String mapOther(String prefix) {
        // Starts as the unchanged prefix; only the suffix "E" is rewritten.
        String result = prefix.substring(0, 2) + prefix.substring(2);
        String suffix = prefix.substring(2);
        char c[];

        switch (suffix){
            case "E":
                c = prefix.toCharArray();
                c[0] = '@';
                result = new String(c);
                // Example: "#>E" becomes "@>E" when its first character is swapped, then keeps its
                // first two characters and appends "Ta", giving "@>Ta".
                result = result.substring(0,2) + "Ta";
        }
        return result;
    }
}
