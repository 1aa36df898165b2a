// Stand-in for Firebase Storage's FileDownloadTask: copies a file of the local bucket folder and
// reports through a play-services Task, whose listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask {
    private final Task<TaskSnapshot> task;

    FileDownloadTask(File source, File destination) {
        TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
        try {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            completion.setResult(new TaskSnapshot());
        } catch (IOException e) {
            completion.setException(e);
        }
        task = completion.getTask();
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public class TaskSnapshot {
    }
}
