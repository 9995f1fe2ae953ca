package com.drarimex.coupa.apps;

import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.stubs.CoupaApiStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/* Runs jobs as a user does, through CoupaHttpApp, against a Coupa API stand-in started from the seed data */
public abstract class JobTestSupport {
  @TempDir
  protected Path dir;
  protected CoupaApiStub coupa;

  @BeforeEach
  void startCoupa() throws IOException {
    // A new server on a free port for each test, so changes to data() never carry over. The seed
    // path is relative to the working directory.
    coupa = CoupaApiStub.start(0, "../stubs/coupa-data.json");
  }

  @AfterEach
  void stopCoupa() {
    coupa.stop();
  }

  /* writes a job's properties file for the stand-in and returns its path */
  protected String props(String actionType, String apiPath, String... extraLines) throws IOException {
    // Header lines give the name and value split by &.
    List<String> lines = new ArrayList<>(Arrays.asList("action_type=" + actionType,
        "url=http://localhost:" + coupa.port() + "/api/" + apiPath, "header_param1=Accept&application/json"));
    lines.addAll(Arrays.asList(extraLines));
    // The file is named after the action type, so a second props call with the same type in one
    // test overwrites the first.
    return Files.write(dir.resolve(actionType + ".properties"), lines).toString();
  }

  protected void run(String... args) {
    CoupaHttpApp.main(args);
  }

  protected JSONObject record(String resource, int id) {
    // Null when no record has the id.
    return coupa.data().getJSONArray(resource).stream().map(JSONObject.class::cast)
        .filter(r -> r.getIntValue("id") == id).findFirst().orElse(null);
  }
}
