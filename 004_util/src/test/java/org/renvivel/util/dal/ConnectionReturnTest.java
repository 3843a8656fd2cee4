/*
 * Checks that the database-access classes hand their pooled connection back and close their
 * statements, including when a query fails. Each case gets its own pool through a distinct
 * ApplicationName in the URL. nineTimes then runs each call nine times under a preemptive timeout,
 * so a call that kept its connection shows up as a named timeout rather than a stuck build.
 * statementsAreClosed records every statement made on one open connection so their state can be
 * checked after the calls.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Each job hands its pooled connection back, also when its query fails: the pool holds 8
 * connections and waits for ever for a free one, so the 9th call would hang.
 */
class ConnectionReturnTest
{
   /**
    * MISSING names a table that every DAO call in failedQueries is expected to fail on, so each of
    * those calls must end in DAOException.
    */
   static final String USER = StandInDatabase.USER, PW = StandInDatabase.PASSWORD, MISSING = "ngas..missing";

   @BeforeAll
   static void database() throws Exception
   {
      // This runs once for the whole class, so all cases share one database state; the per-case
      // pools come from url, not from a reset.
      StandInDatabase.reset();
   }

   /** A pool of its own for each case (the pools are kept per URL and user) */
   static String url(String name)
   {
      // For example, url("disks") gives StandInDatabase.URL + "/" + USER +
      // "?ApplicationName=disks", which differs from every other case's URL only in the name.
      return StandInDatabase.URL + "/" + USER + "?ApplicationName=" + name;
   }

   static void nineTimes(Map<String, Executable> calls)
   {
      // assertTimeoutPreemptively runs the loop on another thread and abandons it after 30
      // seconds. The map key is passed as the failure message, so a timeout names the call that
      // held on to its connections. The LinkedHashMap keeps the calls in the order they were put.
      calls.forEach((name, call) -> assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
         for (int i = 0; i < 9; i++) call.execute();
      }, name));
   }

   static void fails(Executable call) throws Throwable
   {
      // Only DAOException counts; no exception, or any other kind, fails the run.
      assertThrows(DAOException.class, call);
   }

   @Test
   void failedQueries() throws Exception
   {
      Map<String, Executable> calls = new LinkedHashMap<String, Executable>();
      // A new DAO is built on each of the nine runs, and all of them go to the pool keyed by
      // url("disks").
      calls.put("disks", () -> fails(() -> new NgasDiskDAOSyb(url("disks"), USER, PW, MISSING, MISSING).findByDiskId("D1")));
      calls.put("disk files", () -> fails(() -> new NgasDiskDAOSyb(url("diskfiles"), USER, PW, MISSING, MISSING).findFilesByDiskId("D1")));
      calls.put("safe", () -> fails(() -> new NgasFileSafeDAOSyb(url("safe"), USER, PW, MISSING).findByFileIdIgnoreVersion("F1")));
      calls.put("mdfiles", () -> fails(() -> new MdFileDAOSyb(url("mdfiles"), USER, PW, MISSING).deleteByDiskNameAndFileId("U", "F")));
      calls.put("data products", () -> fails(() -> new DataProductsDAOSyb(url("dp"), USER, PW, MISSING).getCdbFile("DP1")));
      calls.put("replication", () -> fails(() -> new ReplicationRequestDAOSyb(url("rr"), USER, PW, MISSING)
         .findByStatus(ReplicationRequest.Status.PENDING)));
      calls.put("statistics", () -> fails(() -> statistics(url("stats")).searchInPA("F1")));
      calls.put("bandwidth", () -> fails(() -> statistics(url("bandwidth")).bandwidthUsage(new Timestamp(0),
         new Timestamp(3600000), 60)));
      nineTimes(calls);
   }

   @Test
   void poolTakesThePasswordGiven() throws Exception
   {
      // The good login first creates the pool for this URL and user. The wrong password must still
      // be refused rather than served from that pool, and the third call shows the refused attempt
      // has not spoiled the pool for the right password.
      SybaseConnectionService.closeConnection(SybaseConnectionService.getConnection(url("password"), USER, PW));
      assertThrows(ConnectionServiceException.class,
         () -> SybaseConnectionService.getConnection(url("password"), USER, "wrong"));
      SybaseConnectionService.closeConnection(SybaseConnectionService.getConnection(url("password"), USER, PW));
   }

   /** On a connection that stays open, each statement is closed once nothing reads it */
   @Test
   void statementsAreClosed() throws Exception
   {
      List<Statement> made = new ArrayList<Statement>();
      // tracking adds each Statement the connection creates to made. The connection is closed only
      // when the try block ends, so statements found closed at the check were closed by
      // SybaseConnectionService itself.
      try (Connection c = StandInDatabase.tracking(StandInDatabase.connect(), made))
      {
         assertEquals(0, SybaseConnectionService.executeUpdateStatement(c, "delete from tempdb..mdfiles"));
         assertNull(SybaseConnectionService.executeStatement(c, "delete from tempdb..mdfiles"));
         assertThrows(ConnectionServiceException.class,
            () -> SybaseConnectionService.executeStatement(c, "select * from " + MISSING));
         SybaseConnectionService.executeBatchedStatement(c, Arrays.asList("delete from tempdb..mdfiles"));
         // Each of the four calls makes one statement: the update, the delete, the failing select
         // and the batch. The failing select's statement must be closed too.
         assertEquals(4, made.size());
         for (Statement s : made) assertTrue(s.isClosed());
      }
   }

   static ArchiveStatisticsDAO statistics(String url) throws DAOException
   {
      // All seven table names are MISSING, so both searchInPA and bandwidthUsage query an absent
      // table.
      return new ArchiveStatisticsDAOSyb(url, USER, PW, MISSING, MISSING, MISSING, MISSING, MISSING, MISSING, MISSING);
   }

   @SuppressWarnings("deprecation")
   @Test
   void keys() throws Exception
   {
      PackageService service = new PackageService(url("keys"), USER, PW);
      // Only the packages table and the key source are given; the six slots between them are null.
      service.configureTables("archive..pi_packages", null, null, null, null, null, null, "archive..opc_get_key");
      Map<String, Executable> calls = new LinkedHashMap<String, Executable>();
      calls.put("package id", () -> service.getPackageId("60.A-0001", "MUSE"));
      calls.put("request id", () -> service.getRequestId());
      nineTimes(calls);
   }
}
