/*
 * Sends one SOAP request asking the server to reach the QRT for the trip row at the given
 * position, and shows the server's reply in a message box. onCreate is a plain method, not an
 * Android lifecycle callback: it starts LongOperation, which shows a spinner in onPreExecute,
 * makes the CallQRTByDriver request in doInBackground, and in onPostExecute dismisses the spinner
 * and shows resultData. The context is used for both dialogs, so it has to be one that can show
 * them.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallQrtBridgingService {


    /**
     * rwarray and items are public but are not read or written anywhere in this class.
     */
    public String[] rwarray;
    public String[] items = null;

    public void onCreate(String clientid,Context context,ArrayList<HashMap<String, String>> list,int position) {

        new LongOperation(clientid,context, list ,position).execute("");

    }



    /**
     * The constructor only stores the context, the row list and the position; nothing is sent
     * until doInBackground runs.
     */
    class LongOperation extends AsyncTask<String, Void, String> {

        ProgressDialog pbarDialog;
        /**
         * Fallback text: if the SOAP call throws, this value is left unchanged and is what the
         * user sees.
         */
        String resultData = "Something wrong happened. Please try again later.";
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        String clientid,flag;
        int i, _photoid, _dyn, checkeditemposition;
        Context mContext;
        ArrayList<HashMap<String, String>> arraylist;
        int position;


        public LongOperation(String clientid,Context c,ArrayList<HashMap<String, String>> list,int pos) {


            this.clientid = clientid;
            prefs = PreferenceManager
                    .getDefaultSharedPreferences(c);
            editor = prefs.edit();
            mContext = c;
            arraylist = list;
            position = pos;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {
            // The reply travels through the resultData field, not through the return value, which
            // is always null.
            ProcessXML(clientid);
            return null;
        }

        private void ProcessXML(String Url) {
            try {
                // Create SOAP Request
                String URL = mContext.getString(R.string.weburl);
                String NAMESPACE = "http://tempuri.org/";

                String METHOD_NAME1 = "CallQRTByDriver";
                SoapObject soapReq1 = new SoapObject(NAMESPACE,
                        METHOD_NAME1);

                // Every property is read from the same row; a missing key sends a null value, and
                // a bad position throws, which is caught so the fallback message is shown.
                String ostr = arraylist.get(position).get("OID");
                soapReq1.addProperty("OID_", ostr);

                String sstr = arraylist.get(position).get("SID");
                soapReq1.addProperty("SID_", sstr);

                String rstr = arraylist.get(position).get("RID");
                soapReq1.addProperty("RID_", rstr);

                String rdstr = arraylist.get(position).get("RDID");
                soapReq1.addProperty("RDID_", rdstr);

                String ystr = arraylist.get(position).get("Y");
                soapReq1.addProperty("year_", ystr);

                String mstr = arraylist.get(position).get("M");
                soapReq1.addProperty("month_", mstr);

                String dstr1 = arraylist.get(position).get("D");
                soapReq1.addProperty("day_", dstr1);


                SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // Uses ksoap2's .NET-compatible encoding, and the 15-second timeout bounds how
                // long the spinner can wait for a reply.
                soapEnv.dotNet = true;
                soapEnv.setOutputSoapObject(soapReq1);
                String SOAP_ACTION1 = "http://tempuri.org/IDrivers/CallQRTByDriver";
                HttpTransportSE   httpTrans = new HttpTransportSE(URL, 15000);

                httpTrans.call(SOAP_ACTION1, soapEnv);
                Object response1 = soapEnv
                        .getResponse();

                // The response is shown as text, so the message box shows the server's reply
                // verbatim.
                resultData = response1.toString();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // A null pbarDialog (dialog creation failed earlier) throws here, and the catch
                // also skips the message box.
                if (pbarDialog.isShowing()) {

                    pbarDialog.cancel();
                }
                new AlertDialogBoxShown().messageBoxShown(
                        mContext.getString(R.string.smart), resultData,
                        mContext, "");


            } catch (Exception e) {

            }

        }

        @Override
        protected void onPreExecute() {
            try {

                pbarDialog = new ProgressDialog(mContext);
                pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbarDialog.setMessage(mContext.getString(R.string.wait));
                // The user can dismiss the spinner with Back, but not by touching outside it; the
                // background call still finishes and then shows its message.
                pbarDialog.setCancelable(true);
                pbarDialog.setCanceledOnTouchOutside(false);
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
