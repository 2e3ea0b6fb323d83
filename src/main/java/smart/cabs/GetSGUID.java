package smart.cabs;

import java.util.UUID;

// A new id for each message; the server's acknowledgement carries it back
public class GetSGUID {

    public String getSGUID(String oid, String rid, String mobile) {
        return oid + rid + mobile + UUID.randomUUID().toString().replace("-", "");
    }
}
