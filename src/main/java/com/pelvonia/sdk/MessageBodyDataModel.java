package com.pelvonia.sdk;

/**
 * Base type for the data object of a message body.
 */
class MessageBodyDataModel {
}
