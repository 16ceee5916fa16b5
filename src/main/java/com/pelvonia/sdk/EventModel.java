/*
 * Holds one server event, filled by Gson from snake_case JSON keys, and turns an event into a
 * stored chat message or a group notification. processEvent reads only its event argument. For
 * text, picture, video, location, custom and contact events it fills a typed body, wraps it with
 * createMessage and builds a ChatMessage. It then posts newChatMessage to the listeners, bumps the
 * unread count, inserts the message as RECEIVED and returns true. Group invite, join and leave
 * events only post the matching listener call and return false. Listener calls run later on the
 * main looper, never inside processEvent itself.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

class EventModel {

	/**
	 * Every listener call goes through this handler, so callbacks run on the UI thread whatever
	 * thread processEvent is called from, and only after the posting code has moved on.
	 */
	private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

	enum EventType {
		/**
		 * Constant names must match the upper-cased event_type string, and createMessage also
		 * needs a ChatMessage.ChatMessageType constant of the same name for each message type.
		 */
		TEXT, PICTURE, LOCATION, GROUP_INVITE, VIDEO, CONTACT, CUSTOM, GROUP_JOIN, GROUP_LEAVE
	}

	@SerializedName("event_id")
	private String eventId;

	@SerializedName("event_type")
	private String eventType;

	@SerializedName("chat_name")
	private String chatName;

	@SerializedName("chat_type")
	private String chatType;

	private String date;

	@SerializedName("message_id")
	private String messageId;

	@SerializedName("source_jid")
	private String sourceJid;

	@SerializedName("target_jid")
	private String targetJid;

	private String message;

	@SerializedName("picture_url")
	private String pictureUrl;

	@SerializedName("picture_thumbnail_url")
	private String pictureThumbnailUrl;

	@SerializedName("video_url")
	private String videoUrl;

	@SerializedName("video_thumbnail_url")
	private String videoThumbnailUrl;

	@SerializedName("map_url")
	private String mapUrl;

	@SerializedName("contact_name")
	private String contactName;

	@SerializedName("contact_vcard")
	private String contactVcard;

	@SerializedName("custom_title")
	private String customTitle;

	@SerializedName("custom_description")
	private String customDescription;

	@SerializedName("custom_data")
	private String customData;

	@SerializedName("custom_sharing_url")
	private String customSharingUrl;

	@SerializedName("custom_thumbnail_url")
	private String customThumbnailUrl;

	/**
	 * Only read for location events, where it becomes the message position.
	 */
	private Position position;

	public String getDate() {
		return date;
	}

	public String getEventId() {
		return eventId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getSourceJid() {
		return sourceJid;
	}

	public String getTargetJid() {
		return targetJid;
	}

	public String getChatType() {
		return chatType;
	}

	public String getChatName() {
		return chatName;
	}

	public EventType getEventType() {
		// Upper-cases with a fixed English locale so the mapping doesn't change with the device
		// language; for example "group_join" becomes GROUP_JOIN. An unknown value makes valueOf
		// throw IllegalArgumentException and a missing one throws NullPointerException, so
		// processEvent fails before any case runs.
		return EventType.valueOf(eventType.toUpperCase(Locale.ENGLISH));
	}

	public String getMessage() {
		return message;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getPictureThumbnailUrl() {
		return pictureThumbnailUrl;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public Position getPosition() {
		return position;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoThumbnailUrl() {
		return videoThumbnailUrl;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactVcard() {
		return contactVcard;
	}

	public String getCustomTitle() {
		return customTitle;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public String getCustomThumbnailUrl() {
		return customThumbnailUrl;
	}

	public String getCustomSharingUrl() {
		return customSharingUrl;
	}

	public String getCustomData() {
		return customData;
	}

	/**
	 * Builds the envelope shared by every message type: the body carries the message id, the type
	 * mapped by constant name and the typed data, and the envelope carries the date and the sender
	 * and target JIDs. Only a chat_type of exactly "single" gives a one-to-one chat; any other
	 * value, including "group", becomes a group chat, and a null value throws.
	 */
	private BaseMessageModel createMessage(EventModel event, MessageBodyDataModel messageBodyDataModel) {
		MessageBodyModel messageBody = new MessageBodyModel();
		messageBody.setId(event.getMessageId());
		messageBody.setType(ChatMessage.ChatMessageType.valueOf(event.getEventType().name()));
		messageBody.setMessageBodyDataModel(messageBodyDataModel);

		final BaseMessageModel baseMessage = new BaseMessageModel();
		if (event.getChatType().equals("single")) {
			baseMessage.setChatType(BaseMessageModel.ChatType.chat);
		} else {
			baseMessage.setChatType(BaseMessageModel.ChatType.group);
		}
		baseMessage.setDate(event.getDate());
		baseMessage.setFrom(event.getSourceJid());
		baseMessage.setTarget(event.getTargetJid());
		baseMessage.setBody(messageBody);

		return baseMessage;
	}

	/**
	 * Wraps the single callback in a one-element list and delegates to the list overload.
	 */
	public boolean processEvent(EventModel event, Context context, CommunicationServiceCallbacks communicationServiceCallback) {
		ArrayList<CommunicationServiceCallbacks> list=new ArrayList<CommunicationServiceCallbacks>();
		list.add(communicationServiceCallback);
		return processEvent(event, context, list);
	}

	/**
	 * Returns true only when the event produced a chat message that was stored; group events
	 * return false even when listeners were notified. The posted runnables read the list when they
	 * run, so changes made to it before then affect who is notified.
	 */
	public boolean processEvent(EventModel event, Context context, final ArrayList<CommunicationServiceCallbacks> list) {
		BaseMessageModel baseMessage=null;
		ChatMessage chatMessage=null;
		// Created up front because the insert at the end needs its content URI and column mapping.
		final MessageTable messageTable = new MessageTable(context);

		new ChatTable(context);

		// Every EventType constant has a case, so default is reached only if constants are added
		// to the enum.
		switch (event.getEventType()) {
			case TEXT:
				MessageBodyDataModel textMessageBodyDataModel = new TextMessageBodyDataModel();
				((TextMessageBodyDataModel)textMessageBodyDataModel).setText(event.getMessage());
				baseMessage=createMessage(event, textMessageBodyDataModel);
				chatMessage = new TextChatMessage().buildMessage(baseMessage);
				break;
			case PICTURE:
				// Pictures and videos share the file body type; only the URL pair and the message
				// builder differ.
				MessageBodyDataModel pictureMessageBodyDataModel = new FileMessageDataModel();
				((FileMessageDataModel) pictureMessageBodyDataModel).setThumbnail(event.getPictureThumbnailUrl());
				((FileMessageDataModel) pictureMessageBodyDataModel).setUrl(event.getPictureUrl());
				baseMessage=createMessage(event, pictureMessageBodyDataModel);
				chatMessage = new PictureChatMessage().buildMessage(baseMessage);
				break;
			case VIDEO:
				MessageBodyDataModel videoMessageBodyDataModel = new FileMessageDataModel();
				((FileMessageDataModel) videoMessageBodyDataModel).setThumbnail(event.getVideoThumbnailUrl());
				((FileMessageDataModel) videoMessageBodyDataModel).setUrl(event.getVideoUrl());
				baseMessage=createMessage(event, videoMessageBodyDataModel);
				chatMessage = new VideoChatMessage().buildMessage(baseMessage);
				break;
			case LOCATION:
				// The map URL serves as the location thumbnail.
				MessageBodyDataModel locationMessageBodyDataModel = new LocationMessageDataModel();
				((LocationMessageDataModel) locationMessageBodyDataModel).setPosition(event.getPosition());
				((LocationMessageDataModel) locationMessageBodyDataModel).setThumbnail(event.getMapUrl());
				baseMessage=createMessage(event, locationMessageBodyDataModel);
				chatMessage = new LocationChatMessage().buildMessage(baseMessage);
				break;
			case CUSTOM:
				MessageBodyDataModel customMessageBodyDataModel = new CustomMessageDataModel();
				((CustomMessageDataModel) customMessageBodyDataModel).setCustom_data(event.getCustomData());
				((CustomMessageDataModel) customMessageBodyDataModel).setTitle(event.getCustomTitle());
				((CustomMessageDataModel) customMessageBodyDataModel).setSharing_url(event.getCustomSharingUrl());
				((CustomMessageDataModel) customMessageBodyDataModel).setDescription(event.getCustomDescription());
				((CustomMessageDataModel) customMessageBodyDataModel).setThumbnail(event.getCustomThumbnailUrl());
				baseMessage=createMessage(event, customMessageBodyDataModel);
				chatMessage = new CustomChatMessage().buildMessage(baseMessage);
				break;
			case CONTACT:
				Log.d("KAKAKAKAKAKKA-> " + new Gson().toJson(event));

				MessageBodyDataModel contactMessageBodyDataModel = new ContactMessageDataModelModel();
				((ContactMessageDataModelModel) contactMessageBodyDataModel).setVcard(event.getContactVcard());
				((ContactMessageDataModelModel) contactMessageBodyDataModel).setName(event.getContactName());
				baseMessage=createMessage(event, contactMessageBodyDataModel);
				chatMessage = new ContactChatMessage().buildMessage(baseMessage);
				break;
			case GROUP_INVITE :
				// If there are no one listening for this event ignore it.
				if (list == null ||list.size() <= 0) {
					break;
				}
                // The group gets the event's chat name, and the event's source JID becomes the
                // group's jid.
                final GroupChat chatInviteGroup = new GroupChat();
                chatInviteGroup.setChatName(event.getChatName());
                chatInviteGroup.setJid(event.getSourceJid());
				MAIN_THREAD.post(new Runnable() {
					@Override
					public void run() {
						// Checked again when the runnable runs, because the list is read at that
						// later time and its contents then decide who is notified.
						if (list != null && list.size() > 0) {
							for (CommunicationServiceCallbacks communicationServiceCallback : list) {
								communicationServiceCallback.onInviteAGroup(chatInviteGroup);
							}
						}
					}
				});
				// No baseMessage is set, so this event is not stored and processEvent returns
				// false.
				break;

			case GROUP_JOIN :
				// If there are no one listening for this event ignore it.
				if (list == null ||list.size() <= 0) {
					break;
				}
                final GroupChat chatJoinGroup = new GroupChat();
                chatJoinGroup.setChatName(event.getChatName());
                chatJoinGroup.setJid(event.getSourceJid());
				MAIN_THREAD.post(new Runnable() {
					@Override
					public void run() {
						// Same later re-check as for invites.
						if (list != null && list.size() > 0) {
							for (CommunicationServiceCallbacks communicationServiceCallback : list) {
								communicationServiceCallback.onJoinGroup(chatJoinGroup);
							}
						}
					}
				});
				break;

			case GROUP_LEAVE:
				// If there are no one listening for this event ignore it.
				if (list == null ||list.size() <= 0) {
					break;
				}
                final GroupChat chatLeaveGroup =new GroupChat();
                chatLeaveGroup.setChatName(event.getChatName());
                chatLeaveGroup.setJid(event.getSourceJid());
				MAIN_THREAD.post(new Runnable() {
					@Override
					public void run() {
						// Same later re-check as for invites.
						if (list != null && list.size() > 0) {
							for (CommunicationServiceCallbacks communicationServiceCallback : list) {
								communicationServiceCallback.onLeaveGroup(chatLeaveGroup);
							}
						}
					}
				});
				break;

			default:
				break;
		}

		// Only the six message cases set baseMessage, so group events skip notification of a new
		// message and storage.
		if (baseMessage!=null) {
			// The anonymous Runnable needs a final copy, since chatMessage is reassigned in the
			// switch.
			final ChatMessage finalChatMessage=chatMessage;
			MAIN_THREAD.post(new Runnable() {
				@Override
				public void run() {
					if (list != null && list.size() > 0) {
						for (CommunicationServiceCallbacks communicationServiceCallback : list) {
							communicationServiceCallback.newChatMessage(finalChatMessage);
						}
					}
				}
			});

			ChatManager chatManager=new ChatManager(context);
			// Group messages are counted against the group (the target JID), one-to-one messages
			// against the sender.
			if (baseMessage.getChatType().equals("group")) {
				chatManager.addUnreadMessagesCount(baseMessage.getTarget());
			} else {
				chatManager.addUnreadMessagesCount(baseMessage.getFrom());
			}

			// Inserted directly on the calling thread with status RECEIVED. The listener calls
			// posted above run on the main thread, so listeners can rely on this row existing only
			// when processEvent itself runs on the main thread.
			context.getContentResolver().insert(messageTable.getContentUri(), messageTable.toContentValues(baseMessage, ChatMessage.MessageStatus.RECEIVED));

			// True tells the caller the message was built, announced and stored.
			return true;
		} else {
			return false;
		}
	}
}
