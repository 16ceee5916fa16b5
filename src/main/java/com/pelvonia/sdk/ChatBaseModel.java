/*
 * Chat-specific server reply, adding nothing to BaseModel's status and message.
 */
package com.pelvonia.sdk;

class ChatBaseModel extends BaseModel {



}
