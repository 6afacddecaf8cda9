package com.telrinex.mobifine.rest.ws;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.SubscribeActivity;
import com.telrinex.mobifine.common.ConnectionRequestHandlerRunnableTask;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.create_new_account.AccountCreationException;
import com.telrinex.mobifine.create_new_account.CreateNewAccountRunnableTask;
import com.telrinex.mobifine.create_new_account.CreateNewAccountSMSRunnableTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.util.UserHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

/**
 * Generic client to communicate with the Mobifine RESTful server using JSON object and JSON API
 * 
 */
public class RestClient {

  /**
   * Default charset, used to decode JSON response
   */
  private static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * Default timeout
   */
  private static final int DEFAULT_TIMEOUT = 30000;

  /**
   * Headers
   */
  private static final String CONTENT_TYPE = "application/json";

  /**
   * Maximum retries
   */
  private static final int MAX_RETRIES = 3;

  /**
   * The application context
   */
  private Activity context;

  /**
   * Default constructor
   */
  public RestClient(Activity context) {
    this.context = context;
  }

  /**
   * Invoke the method to communicate with rest server
   * 
   * @param hostName The target host name
   * @param uri The URI
   * @throws InterruptedException
   * @throws ExecutionException
   */
  private String httpClientGet(String hostName, String uri) throws IOException,
      InterruptedException, ExecutionException {
    // Create client
    DefaultHttpClient httpClient = new DefaultHttpClient();
    DefaultHttpRequestRetryHandler retryHandler =
        new DefaultHttpRequestRetryHandler(MAX_RETRIES, false);

    httpClient.setHttpRequestRetryHandler(retryHandler);

    try {
      HttpHost targetHost = new HttpHost(hostName, 80, "http");
      HttpGet get = new HttpGet(uri);

      // TODO Fix this hardcoded port
      HttpResponse response = httpClient.execute(targetHost, get);
      HttpEntity responseEntity = response.getEntity();
      if (responseEntity == null) {
        return "";
      }

      return EntityUtils.toString(responseEntity);

    } finally {
      httpClient.getConnectionManager().shutdown();

    }
  }

  /**
   * Post JSON string to target URL
   * 
   * @param targetUrl the target URL
   * @param jsonString the JSON string to post
   * @return String
   * @throws IOException
   */
  private String httpClientPost(String targetUrl, String jsonString) throws IOException {
    // Create client
    DefaultHttpClient client = new DefaultHttpClient();
    try {
      // Set retries
      DefaultHttpRequestRetryHandler retryHandler =
          new DefaultHttpRequestRetryHandler(MAX_RETRIES, false);
      client.setHttpRequestRetryHandler(retryHandler);

      // Set headers
      client.getParams().setParameter("Content-type", CONTENT_TYPE);

      HttpPost post = new HttpPost(targetUrl);

      // Set content
      StringEntity stringEntity = new StringEntity(jsonString, DEFAULT_CHARSET);
      stringEntity.setContentType(CONTENT_TYPE);
      post.setEntity(stringEntity);

      // Execute request
      HttpResponse response = client.execute(post);
      // TODO Handle error here
      return EntityUtils.toString(response.getEntity(), DEFAULT_CHARSET);

    } catch (UnsupportedEncodingException e) {
      throw e;

    } catch (ClientProtocolException e) {
      throw e;

    } catch (IOException e) {
      throw e;

    } finally {
      // Release connexion resource
      client.getConnectionManager().shutdown();

    }
  }

  /**
   * Handle timeout
   * 
   * @param targetUrl
   * @return true if it's ok to continue, false otherwise
   * @throws InterruptedException
   * @throws ExecutionException
   * @throws AccountCreationException
   */
  private boolean handleTimeout(String targetUrl) throws InterruptedException, ExecutionException,
      AccountCreationException {
    if (TimeOutManager.isTimeout()) {
      Log.d(context.getResources().getString(R.string.app_name), "handling timeout");
      // This request has waited too long, run the connection request handler
      ConnectionRequestHandlerRunnableTask task =
          new ConnectionRequestHandlerRunnableTask(this.context);
      FutureTask<Integer> futureTask = new FutureTask<Integer>(task);
      new Thread(futureTask).start();

      // Get result
      Integer status = futureTask.get();
      // Handle error here
      if (status == null) {
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            context.showDialog(30);
          }
        });

        return false;
      } else if (status.equals(CreateNewAccountRunnableTask.CONNEXION_ERROR)) {
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            context.showDialog(5);
          }
        });

        return false;
      } else if (status.equals(CreateNewAccountSMSRunnableTask.ACCOUNT_CREATION_ERROR)) {
        // Kill current task

        MobiFineActivity.currentTask.cancel(true);
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            context.showDialog(12);
          }
        });

        return false;
      } else if (status.equals(CreateNewAccountSMSRunnableTask.OK)) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        User user = databaseHelper.getUserDao().queryForId(0);
        databaseHelper.close();

        if (!UserHelper.isUserAuthorized(user)) {

          MobiFineActivity.currentTask.cancel(true);

          // Invoke subscription activity
          Intent intent = new Intent(this.context, SubscribeActivity.class);
          this.context.startActivity(intent);

          return false;
        }
      }
    }

    // We reset timeout if it's not yet timeout, to track it again
    TimeOutManager.resetInactivityTimer();

    return true;
  }

  /**
   * Get a resource from the REST server through GET HTTP method, it will block until the JSON
   * response is returned
   * 
   * @param hostName the target host name
   * @param uri The URI
   * @return JSON response
   * @throws InterruptedException
   * @throws ExecutionException
   * @throws AccountCreationException
   */
  public String get(String hostName, String uri) throws Exception {
    // Handle timeout
    handleTimeout(uri);

    // Call the REST service
    return httpClientGet(hostName, uri);
  }

  /**
   * Get a resource using GET HTTP method through HttpUrlConnection
   * 
   * @param hostName the host name, including the port number
   * @param uri The URI
   * @return JSON response
   * @throws MalformedURLException
   * @throws IOException
   * @throws ProtocolException
   */
  private String urlConnectionGet(String hostName, String uri) throws MalformedURLException,
      IOException, ProtocolException {
    URL url = new URL("http://" + hostName + uri);

    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
    StringBuilder jsonObject = new StringBuilder();
    String line;
    while ((line = in.readLine()) != null) {
      jsonObject.append(line);
    }
    in.close();

    return jsonObject.toString();
  }

  /**
   * Send data to the REST server through post HTTP request, block until the response is received.
   * Timeout is handled only when handleTimeOut is set
   * 
   * @param targetURL the target URL, including the port number
   * @param jsonString the JSON string to send
   * @param handleTimeOut whether to handle timeout before sending
   * @return JSON response
   * @throws IOException
   * @throws MalformedURLException
   * @throws ProtocolException
   */
  public String post(String targetURL, String jsonString, boolean handleTimeOut) throws Exception {
    if (handleTimeOut) {
      // Handle timeout
      handleTimeout(targetURL);
    }

    return httpClientPost(targetURL, jsonString);
  }

  /**
   * Send data to the REST server through HttpUrlConnection
   * 
   * @param targetURL the target URL, including the port number
   * @param jsonString the JSON string to send
   * @return JSON response
   * @throws IOException
   * @throws MalformedURLException
   * @throws ProtocolException
   */
  private String urlConnectionPost(String targetURL, String jsonString)
      throws MalformedURLException, IOException, ProtocolException {
    URL url = new URL(targetURL);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

    try {

      // Send data
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
      urlConnection.setRequestProperty("Content-Type", "application/json");

      // Write the request body
      OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
      writer.write(jsonString);
      writer.flush();

      // Get the response
      BufferedReader rd;
      String line;
      StringBuilder response = new StringBuilder();
      rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
      while ((line = rd.readLine()) != null) {
        response.append(line);
      }
      writer.close();
      rd.close();

      return response.toString();

    } finally {

      if (urlConnection != null) {
        urlConnection.disconnect();
      }

    }
  }

  /**
   * 
   * Helper method to get the response entity from an HTTPUrlConnection instance.
   * 
   * @param connection the HttpUrlConnection instance from which to extract the response body
   * @return String containing server response
   * @throws IOException
   */
  private String readResponse(HttpURLConnection connection) throws IOException {
    InputStream is = connection.getInputStream();
    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
    StringBuffer response = new StringBuffer();
    String line;
    while ((line = rd.readLine()) != null) {
      response.append(line);
      response.append('\r');
    }
    rd.close();
    return response.toString();
  }

  /**
   * 
   * Helper method to send a request to the server. A data output stream is created from the passed
   * in HttpUrlConnection instance and the created data output stream is used to send the request
   * string to the server.
   * 
   * @param request the request string
   * @param connection the HttpUrlConnection instance to use when creating the data output stream
   * @throws IOException
   */
  private void sendRequest(String request, HttpURLConnection connection) throws IOException {
    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
    wr.writeBytes(request);
    wr.flush();
    wr.close();
  }
}
