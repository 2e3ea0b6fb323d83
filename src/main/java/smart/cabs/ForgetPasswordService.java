/*
 * Runs the ForgetPassword SOAP call off the UI thread for a mobile number and device id, showing a
 * spinner while it runs. onCreate starts the task. onPreExecute shows the spinner, doInBackground
 * returns the server's reply text or null on any failure, and onPostExecute closes the spinner and
 * shows the reply, or a generic error, in a dialog.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// Asks the server to send the driver's PIN again (SOAP ForgetPassword) and shows its answer
public class ForgetPasswordService {

    public void onCreate(String imei, String mobileno, Context mContext) {
        new LongOperation(imei, mobileno, mContext).execute("");
    }

    class LongOperation extends AsyncTask<String, Void, String> {
        ProgressDialog pbarDialog;
        String imei, mobileno;
        Context mContext;

        public LongOperation(String Imei, String mobile, Context context) {
            imei = Imei;
            mobileno = mobile;
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String URL = mContext.getString(R.string.weburl);
                String SOAP_ACTION = "http://tempuri.org/IDrivers/ForgetPassword";
                String METHOD_NAME = "ForgetPassword";
                String NAMESPACE = "http://tempuri.org/";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("DM_", mobileno);
                request.addProperty("deviceNo", imei);
                request.addProperty("userType_", "1");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet switches the ksoap2 envelope to the form that a .NET service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The timeout is 15000 ms; a slow server ends in the catch and a null result.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 15000);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                return envelope.getResponse().toString();
            } catch (Exception e) {
                System.out.print(e.toString());
                // null tells onPostExecute to show the generic error instead.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // pbarDialog stays null if building it threw in onPreExecute, and the user may already
            // have cancelled it.
            if (pbarDialog != null && pbarDialog.isShowing()) {
                pbarDialog.cancel();
            }
            // The dialog is skipped if the activity is finishing by this time.
            AlertDialogBoxShown alert = new AlertDialogBoxShown();
            alert.messageBoxShown(mContext.getString(R.string.smart),
                    result != null ? result : mContext.getString(R.string.somethinwentwrong), mContext, "25");
        }

        @Override
        protected void onPreExecute() {
            try {
                // Any failure to build or show the spinner is ignored, so the request still runs.
                pbarDialog = new ProgressDialog(mContext);
                pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pbarDialog.setMessage(mContext.getString(R.string.wait));
                pbarDialog.setCancelable(true);
                pbarDialog.setCanceledOnTouchOutside(false);
                pbarDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }
    }
}
