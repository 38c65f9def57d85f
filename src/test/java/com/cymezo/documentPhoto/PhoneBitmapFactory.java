package com.cymezo.documentPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Test host: reads a bitmap from a file descriptor as a phone does, leaving the descriptor open at its offset.
 * Robolectric's legacy BitmapFactory closes it, so a decode that follows a bounds read of the same file gives its
 * 100 x 100 default for any picture.
 */
@Implements(BitmapFactory.class)
public class PhoneBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        FileChannel channel = new FileInputStream(fd).getChannel();
        try {
            long start = channel.position();
            Bitmap bitmap = BitmapFactory.decodeStream(new FilterInputStream(Channels.newInputStream(channel)) {
                @Override
                public void close() {
                }
            }, outPadding, opts);
            channel.position(start);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
