-- Tables and key procedure that the org.renvivel.util.dal DAOs and datatransfer's NgasFileDAO
-- use, in PostgreSQL's dialect for the Sybase stand-in (stubs/sybase-jdbc): each Sybase database
-- is a schema, so "ngas..ngas_disks" is ngas.ngas_disks. The DAOs take their table names from
-- their callers; these are the names of the examples in the code. Run it through the stand-in
-- driver, or with psql, on an empty database.

create schema ngas;
create schema sara;
create schema observations;
create schema archive;
create schema tempdb;
create schema testdb;

-- NgasDiskDAOSyb
create table ngas.ngas_disks (
  disk_id varchar(128) not null, archive varchar(64), installation_date timestamp,
  type varchar(64), manufacturer varchar(64), logical_name varchar(128), host_id varchar(32),
  slot_id varchar(32), mounted smallint, mount_point varchar(128), number_of_files int,
  available_mb int, bytes_stored numeric(20), completed smallint, completion_date timestamp,
  checksum varchar(64), total_disk_write_time float, last_check timestamp,
  last_host_id varchar(32));

-- NgasFileDAOSyb, NgasDiskDAOSyb (files of a disk), datatransfer.NgasFileDAO,
-- PackageService (package size)
create table ngas.ngas_files (
  disk_id varchar(128) not null, file_name varchar(255) not null, file_id varchar(64) not null,
  format varchar(32), file_size bigint, uncompressed_file_size bigint, compression varchar(32),
  ingestion_date timestamp, ignore smallint, checksum varchar(64), checksum_plugin varchar(64),
  file_version int, file_status varchar(8), creation_date timestamp);

-- NgasFileSafeDAOSyb; the SA table of ArchiveStatisticsDAOSyb
create table ngas.ngas_files_safe (
  file_id varchar(64) not null, ingestion_date timestamp, file_version int);

-- MdFileDAOSyb
create table tempdb.mdfiles (diskname varchar(128), file_id varchar(64));

-- DataProductsDAOSyb, ArchiveStatisticsDAOSyb, PackageService (release dates)
create table observations.data_products (
  dp_id varchar(64) not null, cdbfile varchar(128), origfile varchar(128), mjd_obs float,
  dp_cat varchar(32), exp_start timestamp, rel_date timestamp);
create table observations.calib_data_products (dp_id varchar(64) not null, cdbfile varchar(128));

-- PackageService: files released (seconds since 1 Jan 1980) and programmes released
create table observations.rel_files (dp_id varchar(64) not null, rel_time int, prog_id varchar(32));
create table archive.rel_progs (
  prog_id varchar(32), request_type varchar(8), rel_time int, source varchar(64),
  transfer_method varchar(8), status int);

-- TransferRequestDAOSyb (transfer_status: TransferRequest.Status ordinal), ArchiveStatisticsDAOSyb
create table sara.transfer_requests (
  request_id varchar(255) not null, file_id varchar(64), file_name varchar(255), size bigint,
  uncompressed_size bigint, checksum varchar(64), compression_method varchar(32),
  transfer_method varchar(32), transfer_priority int, transfer_catg varchar(32),
  dest_user varchar(32), dest_dir varchar(255), transfer_status int,
  submission_time timestamp, last_update_time timestamp);

-- ArchiveStatisticsDAOSyb: files in DTS, PA staging and PA, and files on USB disks
create table sara.dts_files (file_id varchar(64) not null, ingestion_date timestamp, file_size bigint);
create table sara.dts_files_pastage (file_id varchar(64) not null, ingestion_date timestamp, file_size bigint);
create table sara.pa_files (file_id varchar(64) not null, ingestion_date timestamp, file_size bigint);
create table sara.usb_disk_files (file_id varchar(64) not null, logical_name varchar(128));

-- ReplicationRequestDAOSyb
create table testdb.ra_test_queue (
  file_id varchar(64) not null, file_version int, disk_id varchar(128), submitter_id varchar(32),
  submission_time timestamp, priority int, status_id int, last_update_time timestamp,
  message varchar(255));

-- PackageService: package info, reports, files and aux files
create table archive.pi_packages (
  pkg_id int not null, run_id varchar(32), instrume varchar(16), assoc_data varchar(64),
  pkg_status varchar(8));
create table archive.pi_reports (pkg_id int not null, file_url varchar(255), report text);
create table archive.pi_files (
  pkg_id int not null, ingestion_date timestamp, acquisition_date timestamp,
  file_name varchar(255), file_id varchar(64), file_type char(1), file_path varchar(255));
create table archive.pi_aux_files (pkg_id int not null, file_id varchar(64), aux_file varchar(255));

-- Key procedure opc_get_key(key, out id): the next number for the key, from 1 on
create table archive.opc_keys (key_name varchar(32) primary key, last_key int not null);
create function archive.opc_get_key(key varchar, out id int) language sql as $$
  insert into archive.opc_keys values (key, 1)
  on conflict (key_name) do update set last_key = archive.opc_keys.last_key + 1
  returning last_key $$;
