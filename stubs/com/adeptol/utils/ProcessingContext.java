// Stand-in for the document server's com.adeptol.utils.ProcessingContext (the server's classes can't be had): the
// state of one request, which holds its parameters.
package com.adeptol.utils;

public class ProcessingContext
{
  public RequestParameters params;

  public ProcessingContext( RequestParameters params )
  {
    this.params = params;
  }
}
