/*
 * Converts any Serializable object to a Base64 string through Java object serialization, and
 * converts such a string back, so objects can be kept wherever only text fits. deserialize only
 * accepts strings produced by serialize. The caller must cast the returned Object to the expected
 * type.
 */
package smart.cabs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
        objStream.writeObject(obj);
        objStream.close();
        // Flag 0 is Base64.DEFAULT. The decode call below uses the same flag, so the round trip is
        // exact.
        return Base64.encodeToString(serialObj.toByteArray(), 0);
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        byte[] serialObj = Base64.decode(str, 0);
        ByteArrayInputStream objStream = new ByteArrayInputStream(serialObj);
        ObjectInputStream objInputStream = new ObjectInputStream(objStream);
        // The object's class must be loadable here, otherwise ClassNotFoundException reaches the
        // caller.
        Object obj = objInputStream.readObject();
        objInputStream.close();
        return obj;
    }
}
