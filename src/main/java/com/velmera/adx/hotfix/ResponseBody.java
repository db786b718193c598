package com.velmera.adx.hotfix;

/**
 * Type of the body held by HttpResult. It declares no members.
 */
public interface ResponseBody {

}
