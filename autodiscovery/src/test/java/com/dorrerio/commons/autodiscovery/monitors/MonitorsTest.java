/*
 * Checks each monitor class by its simple name in the monitors package against a LinuxProcessDto
 * built from one CSV row. For every monitor, a plain bash login shell must be refused first; then
 * the row's process must be recognised. The DiscoveredProcessInfoDto it yields must carry the same
 * pid and command line, and a status text ending in " IS RUNNING.".
 */
package com.dorrerio.commons.autodiscovery.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.LinuxProcessDto;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MonitorsTest
{
  private static LinuxProcessDto process(String cmdline, String comm, String owner, String ppid)
  {
    // Every process gets pid "4242", the value later checked in the info.
    LinuxProcessDto process = new LinuxProcessDto("4242");
    process.setCmdline(cmdline);
    process.setComm(comm);
    process.setPcsOwner(owner);
    process.setPpid(ppid);
    return process;
  }

  /**
   * JUnit trims unquoted CSV values, so the padding only aligns the columns.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "ApacheHttpWebserver | /usr/sbin/apache2 -k start                                   | apache2  | root     | 1",
      "ApacheNifi          | java -Dnifi.properties.file.path=/n org.apache.nifi.NiFi     | java     | nifi     | 77",
      "ApacheSolar         | java -Dsolr.solr.home=/var/solr -jar start.jar               | java     | solr     | 1",
      "Cassandra           | java org.apache.cassandra.service.CassandraDaemon            | java     | cassandra| 1",
      "CouchDB             | beam.smp -- -home /opt/couchdb -- -progname couchdb          | beam.smp | couchdb  | 1",
      "Couchbase           | beam.smp -- -home /opt/couchbase -- config_path /c           | beam.smp | couchbase| 1",
      "Erlang              | /usr/lib/erlang/erts/bin/epmd -daemon                        | epmd     | rabbit   | 1",
      "Jboss               | java -Djboss.home.dir=/opt/jboss                             | java     | jboss    | 77",
      "Jetty               | java -Djetty.home=/opt/jetty -Djetty.port=8080               | java     | jetty    | 1",
      "Kafka               | java kafka.Kafka server.properties                           | java     | kafka    | 77",
      "MongoDB             | /usr/bin/mongod --config /etc/mongod.conf                    | mongod   | mongodb  | 1",
      "Mysql               | /usr/sbin/mysqld                                             | mysqld   | mysql    | 1",
      "Nodejs              | node server.js                                               | node     | app      | 77",
      "Postgres            | /usr/lib/postgresql/15/bin/postgres -D /data                 | postgres | postgres | 1",
      "RabbitMq            | beam.smp -- -root /usr/lib/rabbitmq                          | beam.smp | rabbit   | 1",
      "RedisServer         | /usr/bin/redis-server 127.0.0.1:6379                         | redis-se | redis    | 1",
      "Tibco               | /opt/tibco/ems/bin/tibemsd -config tibemsd.conf              | tibemsd  | tibco    | 1",
      "Tomcat              | java -Dcatalina.base=/a -Dcatalina.home=/b                   | java     | tomcat   | 77",
      "Weblogic            | java -Dweblogic.Name=AdminServer weblogic.Server             | java     | oracle   | 77"})
  void eachMonitorRecognisesItsProcessAndRefusesAnother(String monitor, String cmdline, String comm, String owner, String ppid) throws Exception
  {
    // The class is loaded by name and built through a no-arg constructor; the cast fails unless it
    // is an ADMonitorModel.
    ADMonitorModel model = (ADMonitorModel) Class.forName(ADMonitorModel.class.getPackageName() + "." + monitor)
        .getDeclaredConstructor().newInstance();

    // The refusal is checked before the match, so getProcessInfo below can only come from the
    // matching process.
    assertFalse(model.isProcessRunning(process("/bin/bash -l", "bash", "root", "1"), "linux"));

    LinuxProcessDto own = process(cmdline, comm, owner, ppid);
    assertTrue(model.isProcessRunning(own, "linux"));
    DiscoveredProcessInfoDto info = model.getProcessInfo();
    // The info must keep the pid and the command line as given.
    assertEquals("4242", info.getPid());
    assertEquals(cmdline, info.getCmdline());
    assertTrue(info.getProcessInfo().endsWith(" IS RUNNING."));
  }
}
