/*
 * Runtime exception carrying an HTTP status; toString adds it, e.g. code 404 yields "...: message:
 * 404".
 */
package com.alrarex.bbiservice.service;

public class HttpStatusException
  extends RuntimeException
{
  public int httpStatusCode;
  
  public HttpStatusException(int httpStatusCode, String message)
  {
    super(message);
    this.httpStatusCode = httpStatusCode;
  }
  
  @Override
  public String toString()
  {
    return super.toString() + ": " + this.httpStatusCode;
  }
}
