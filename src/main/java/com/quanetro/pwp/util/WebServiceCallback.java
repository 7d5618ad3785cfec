package com.quanetro.pwp.util;

import com.quanetro.pwp.error.PWPException;

/**
 * Interface that specifies the way that the WebServiceClient communicates the
 * result of a webservice request. An anonymous object or functor can be used to
 * implement this interface.
 * 
 */
public interface WebServiceCallback {
  /**
   * Passes the web-service response into a function to be handled.
   *
   * @param response String contents of the web response.
   */
  void onResponse(String response);

  /**
   * Implemented to handle an exception during the web transaction.
   *
   * @param exception Exception describing the failed request.
   */
  void onFailure(PWPException exception);
}
