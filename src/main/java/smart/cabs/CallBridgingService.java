/*
 * Asks the server, through one SOAP call, to place a call for the trip row at the given position,
 * and shows the server's reply in a message box. onCreate is a plain method, not an Android
 * lifecycle callback: it starts LongOperation, which shows a spinner in onPreExecute, makes the
 * CallEmployee request in doInBackground, and in onPostExecute closes the spinner and shows
 * resultData. The context is used for both dialogs, so it has to be one that can show them.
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

public class CallBridgingService {

    /**
     * rwarray and items are public but are not read or written anywhere in this class.
     */
    public String[] rwarray;
    public String[] items = null;

    public void onCreate(String clientid,Context context,ArrayList<HashMap<String, String>> list,int position) {

        new LongOperation(clientid,context, list ,position).execute("");

    }



    /**
     * The constructor keeps the context, the row list and the position; the request itself is
     * built later on the background thread.
     */
    class LongOperation extends AsyncTask<String, Void, String> {

        ProgressDialog pbarDialog;
        /**
         * Starts as the fallback text, so any failure in the SOAP call leaves this message for
         * onPostExecute to show.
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
            // The result is passed through the resultData field rather than the return value, so
            // onPostExecute ignores its argument.
            ProcessXML(clientid);
            return null;
        }

        private void ProcessXML(String Url) {
            try {
                // Create SOAP Request
                String URL = mContext.getString(R.string.weburl);
                String NAMESPACE = "http://tempuri.org/";

                String METHOD_NAME1 = "CallEmployee";
                SoapObject soapReq1 = new SoapObject(NAMESPACE,
                        METHOD_NAME1);

                // All seven values come from the same row; a missing key sends a null property,
                // and a position outside the list throws, so the fallback message is shown
                // instead.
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
                // Sets ksoap2's .NET-style encoding, and the 15-second transport timeout bounds
                // the request.
                soapEnv.dotNet = true;
                soapEnv.setOutputSoapObject(soapReq1);
                String SOAP_ACTION1 = "http://tempuri.org/IDrivers/CallEmployee";
                HttpTransportSE httpTrans = new HttpTransportSE(URL, 15000);

                httpTrans.call(SOAP_ACTION1, soapEnv);
                Object response1 = soapEnv
                        .getResponse();

                // The response is shown as text, so the user sees exactly what the server
                // returned.
                resultData = response1.toString();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // If creating the dialog failed in onPreExecute, pbarDialog is null; the exception
                // is caught here and the message box is not shown either.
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
                // request keeps running either way.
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
