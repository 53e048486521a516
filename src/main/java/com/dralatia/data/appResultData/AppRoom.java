/*
 * Wraps a Room from a search result with the id of that result; AppResultData reads the
 * package-private resultId to find the rate that belongs to the room.
 */
package com.dralatia.data.appResultData;

import com.dralatia.data.Room;

public class AppRoom extends Room
{
    String resultId = "";

    public AppRoom()
    {
    }

    public AppRoom(String resultId, Room roomList)
    {
        this.resultId = resultId;

        this.id = roomList.id;

        // These String fields are copied with new String, so a null in any of them throws
        // NullPointerException.
        this.code = new String(roomList.code);
        this.name = new String(roomList.name);
        this.description = new String(roomList.description);
        this.onRequest = roomList.onRequest;
        this.roomQuantityMessaging = new String(roomList.roomQuantityMessaging);
        this.timeSensitiveMessaging = new String(roomList.timeSensitiveMessaging);

        // shares the image list instead of copying it
        this.images = roomList.images;
    }

    @Override
    public String toString()
    {
        return "AppRoom{" +
                "resultId='" + resultId + '\'' +
                super.toString() +
                '}';
    }
}
