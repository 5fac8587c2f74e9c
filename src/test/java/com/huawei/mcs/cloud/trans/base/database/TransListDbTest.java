package com.huawei.mcs.cloud.trans.base.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.base.database.model.TransInfo;
import com.huawei.mcs.cloud.trans.node.TransNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A transfer task written to the transfer list comes back as it was saved; saving it again updates the row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransListDbTest {
    @Test
    public void savedTaskReadsBackAndASecondSaveUpdatesIt() {
        Application app = RuntimeEnvironment.getApplication();
        McsContextHolder.init(app);
        McsConfig.setString("user_account", "13800000000");
        TransNode node = new TransNode();
        node.id = "t1";
        node.type = TransNode.Type.upload;
        node.status = McsStatus.paused;
        node.localPath = "/sdcard/a.jpg";
        node.completeSize = 100;
        node.file = new FileNode();
        node.file.name = "a.jpg";
        node.file.size = 300;
        node.file.parentId = "root";

        save(app, node);
        node.completeSize = 200;
        save(app, node);

        TransNode[] read = TransListDb.getFileTasks(app);
        assertEquals(1, read.length);
        assertEquals("t1", read[0].id);
        assertEquals(TransNode.Type.upload, read[0].type);
        assertEquals(McsStatus.paused, read[0].status);
        assertEquals(200, read[0].completeSize);
        assertEquals("/sdcard/a.jpg", read[0].localPath);
        assertEquals("a.jpg", read[0].file.name);
        assertEquals(300, read[0].file.size);
        assertEquals("root", read[0].file.parentId);
    }

    private static void save(Application app, TransNode node) {
        ArrayList<TransInfo> rows = new ArrayList<>();
        rows.add(TransConverter.toTransInfo(node));
        TransListDb.saveOrUpdateTasks(app, rows);
    }
}
