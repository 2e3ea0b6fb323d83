/*
 * Sends this device's mobile number, device id and push token to the server's AddUserDevice SOAP
 * method on a background task, then acts on the reply on the UI thread. LongOperation shows a
 * spinner before the call and makes the call in doInBackground. It splits the reply's Result
 * elements into the outer items array. onPostExecute then either saves login flags, publishes the
 * token and opens LoginList, or shows an error dialog. items is the only state the background and
 * UI steps share, and it stays null unless the reply parsed.
 */
package smart.cabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Registers the device (IMEI, mobile no, GCM id) with the server via a SOAP service,
// then publishes the GCM token over MQTT and opens the login list
public class AddUpdateCabMasterService {

    /**
     * Written on the background thread and read in onPostExecute; each element is the text of one
     * Result element.
     */
    public String[] items = null;
    public String[] rwarray;

    /**
     * Starts a new task per call. The Context is later cast to Activity and finished on success.
     */
    public void onCreate(Context cabrequirements, String imei, String cabID, String mobileno, String cabno, String gcmid, String isActive) {
        new LongOperation(cabrequirements, imei, cabID, mobileno, cabno, gcmid, isActive).execute("");
    }

    // Runs the SOAP request off the UI thread while a progress dialog is shown.
    class LongOperation extends AsyncTask<String, Void, String> {

        ProgressDialog pbarDialog;
        Context mContext;
        FindIMEI imeinofinder;
        SharedPreferences prefs;
        int index, photoId, dyn, checkeditemposition;
        SharedPreferences.Editor editor;
        String cabno, mobileno, imei, cabID, gcmid, isActive;
        SharedPreferences sharedpreferences;


        public LongOperation(Context cabrequired, String cabImei, String cabIdnumber, String mobileNo, String vehicleno, String regId, String activestatus) {
            imei = cabImei;
            cabID = cabIdnumber;
            mobileno = mobileNo;
            cabno = vehicleno;
            mContext = cabrequired;
            gcmid = regId;
            isActive = activestatus;
            // prefs and editor use the default preferences, the same file sendRegistrationToServer
            // later reads.
            prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            editor = prefs.edit();
        }

        @Override
        protected String doInBackground(String... params) {
            // The return value is unused; the outcome reaches onPostExecute only through items.
            ProcessXML();
            return null;
        }

        // SOAP call registering the user device with the server
        private void ProcessXML() {
            try {
                String URL = mContext.getString(R.string.weburl);
                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "AddUserDevice";
                String SOAP_ACTION = "http://tempuri.org/IDrivers/AddUserDevice";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("mobileNo_", mobileno);
                request.addProperty("deviceNo_", imei);
                request.addProperty("GCM_", gcmid);
                request.addProperty("appType_", "1");
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapSerializationEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the form .NET SOAP services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // 15000 is the HTTP timeout in milliseconds. A timeout throws into the catch below
                // and leaves items null.
                HttpTransportSE httpTransport = new HttpTransportSE(URL, 15000);
                httpTransport.call(SOAP_ACTION, envelope);

                Object resultsRequestSOAP = envelope.getResponse();

                // The response's text is itself an XML document, parsed again here to pull out the
                // Result elements.
                Document doc = parseXmlFile(resultsRequestSOAP.toString());
                NodeList nl = doc.getElementsByTagName("Result");
                System.out.println("list length:" + nl.getLength());
                // joined starts as null, so the first concatenation yields "null" plus the text. The
                // replace below strips that prefix, e.g. results "A" and "B" give "nullA&B&", then
                // "A&B&", then {"A","B"}. split drops the trailing empty string.
                String joined = null;
                // With no Result elements, joined stays null and the replace call throws. The
                // catch then leaves items null, which onPostExecute shows as an error.
                for (int s = 0; s < nl.getLength(); s++) {
                    String text = nl.item(s).getTextContent();
                    joined += text + "&";
                }
                String results = joined.replace("null", "");
                items = results.split("\\&");

            } catch (Exception e) {
                System.out.print(e.toString());
            }

        }


        /**
         * Parses a string into a DOM document, with DOCTYPE declarations disallowed where the
         * parser supports it. Every parse failure is rethrown unchecked and ends in ProcessXML's
         * catch.
         */
        private Document parseXmlFile(String in) {
            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(in));
                return db.parse(is);

            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Dismisses the spinner before either outcome.
                pbarDialog.cancel();
                // Shows success if add details successfully to server; items stays null when the
                // call failed or the answer held no Result
                if (items != null && items[0].length() > 0) { // this success is given by server at Result tag in XML
                    Bundle bundle = new Bundle();
                    Intent nextscreen = new Intent(mContext, LoginList.class);


                    bundle.putString("Toast", "Show");
                    nextscreen.putExtras(bundle);
                    // The mobile number is saved under the key cabno, and firstdetailssent records
                    // that registration succeeded.
                    editor.putString("cabno", mobileno);
                    editor.putBoolean("firstdetailssent", true);
                    editor.commit();
                    // The token comes from regId in the default preferences, not from the gcmid
                    // sent in the SOAP call. An absent key sends an empty token.
                    sendRegistrationToServer(prefs.getString("regId", ""));
                    mContext.startActivity(nextscreen);
                    // If mContext is not an Activity, the cast throws after LoginList has started
                    // and the empty catch hides it.
                    Activity activity = (Activity) mContext;
                    activity.finish();

                } else { // otherwise an error message is shown
                    new AlertDialogBoxShown().messageBoxShown("Smart24x7", "Something went wrong please try again.", mContext, "");
                }
            } catch (Exception e) {
            }
        }


        /**
         * Builds an UpdateGCMToken message and publishes it over the MQTT connection named by the
         * stored handle. Vehicle, driver mobile, openoid and openrid come from preferences, with
         * fixed defaults when absent. imei is first replaced by the value FindIMEI returns.
         */
        private void sendRegistrationToServer(String gcmtoken) {
            imeinofinder = new FindIMEI();
            imei = imeinofinder.getimei(mContext);
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            editor = sharedpreferences.edit();
            String time = "";
            Calendar c = Calendar.getInstance();
            // The timestamp has no separators: two-digit day and month, four-digit year, then
            // 24-hour hours, minutes and seconds, 14 digits in all.
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
            time = df.format(c.getTime());
            JSONObject json = new JSONObject();
            JSONObject msg = new JSONObject();
            String OID = sharedpreferences.getString("openoid", "-1");
            String RID = sharedpreferences.getString("openrid", "-1");

            String cabno = sharedpreferences.getString("cabnod", "00000000000");
            String mobno = sharedpreferences.getString("LastDriver", "0000000000");
            String topic = "";
            try {
                msg.put("Veh", cabno);
                msg.put("DeviceID", imei);
                msg.put("CMD", "UpdateGCMToken");
                msg.put("Mobile", mobno);
                msg.put("TokenId", gcmtoken);
                msg.put("DateTime", time);
                json.put("msg", msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String payload = json.toString();
            topic = new DefaultTopicforK3(mContext).topicforPostTokenId(RID, OID);
            // args hands the payload and topic to ActionListener along with the publish.
            String[] args = new String[2];
            args[0] = payload;
            args[1] = topic;
            String handle = sharedpreferences.getString("handle", "");

            try {
                // QoS 2 asks for exactly-once delivery, and retained is false. Any failure is
                // swallowed, so the login flow goes on regardless.
                Connections.getInstance(mContext).getConnection(handle).getClient()
                        .publish(topic, payload.getBytes(), 2, false, null, new ActionListener(mContext, ActionListener.Action.PUBLISH, handle,
                        args));
            } catch (Exception e) {
            }
        }


        @Override
        protected void onPreExecute() {

            try {
                pbarDialog = new ProgressDialog(mContext);
                pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbarDialog.setMessage("Please wait..");
                // Cancelable lets the user dismiss the spinner, but the SOAP call keeps running
                // and onPostExecute still acts on its result.
                pbarDialog.setCancelable(true);
                pbarDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }
}
