/*
 * Runs the container's function-call tag handler for the given name with the parameters, then
 * returns ce.f() rather than any handler result.
 */
package com.google.tagmanager;

import java.util.Map;

class t
  implements CustomFunctionCall.CustomEvaluator
{
  final Container a;
  
  t(Container container)
  {
    this.a = container;
  }
  
  @Override
  public Object evaluate(String functionName, Map<String, Object> parameters)
  {
    this.a.getFunctionCallTagHandler(functionName).execute(functionName, parameters);
    return ce.f();
  }
}
