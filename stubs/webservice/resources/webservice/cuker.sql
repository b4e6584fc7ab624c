-- Stand-in data for the CUKER part of the app's webservice: work orders, their wagon and areas,
-- the teams, the members assigned to an area, and the before/after documentation.
-- Work-order status: '1' new (DAFTAR WORKORDER), '2' in process (DOKUMENTASI, CLOSING), '3' closed.

CREATE TABLE ckr_jenis (
  idjenis   VARCHAR(10) PRIMARY KEY,
  namajenis VARCHAR(60) NOT NULL,
  singkatan VARCHAR(10) NOT NULL
);

CREATE TABLE ckr_tim (
  id_tim VARCHAR(10) NOT NULL,
  nip    VARCHAR(20) NOT NULL,
  PRIMARY KEY (id_tim, nip)
);

CREATE TABLE ckr_wo (
  idwo       VARCHAR(20) PRIMARY KEY,
  tglwo      VARCHAR(10) NOT NULL,
  statuswo   VARCHAR(2)  NOT NULL,
  idjenis    VARCHAR(10) NOT NULL,
  id_tim     VARCHAR(10) NOT NULL,
  nip        VARCHAR(20) NOT NULL,
  wagon      VARCHAR(40) NOT NULL,
  nip_update VARCHAR(20)
);

CREATE TABLE ckr_area (
  idarea       VARCHAR(10) PRIMARY KEY,
  idwo         VARCHAR(20) NOT NULL,
  namaarea     VARCHAR(60) NOT NULL,
  kategoriarea VARCHAR(30) NOT NULL
);

CREATE TABLE ckr_penilaian (
  idpenilaian INT AUTO_INCREMENT PRIMARY KEY,
  idwo        VARCHAR(20) NOT NULL,
  idarea      VARCHAR(10) NOT NULL,
  nip         VARCHAR(20) NOT NULL,
  status      VARCHAR(2)  NOT NULL,
  nilai       VARCHAR(5)  NOT NULL,
  nip_buat    VARCHAR(20),
  nip_update  VARCHAR(20)
);

CREATE TABLE ckr_dokumentasi (
  idfoto     INT PRIMARY KEY,
  idwo       VARCHAR(20) NOT NULL,
  jenis      VARCHAR(1)  NOT NULL,
  keterangan VARCHAR(500) NOT NULL,
  namafile   VARCHAR(60) NOT NULL,
  tglbuat    TIMESTAMP   NOT NULL,
  nip        VARCHAR(20) NOT NULL
);

INSERT INTO ckr_jenis VALUES
  ('1', 'Cuci Kereta Harian', 'CKH'),
  ('2', 'Cuci Kereta Bulanan', 'CKB');

INSERT INTO ckr_tim VALUES
  ('T1', '30002'),
  ('T1', '30003');

INSERT INTO ckr_wo (idwo, tglwo, statuswo, idjenis, id_tim, nip, wagon) VALUES
  ('WO-0001', '2024-05-02', '1', '1', 'T1', '30001', 'K1 0 18 12'),
  ('WO-0002', '2024-05-03', '1', '2', 'T1', '30001', 'K3 0 15 07'),
  ('WO-0003', '2024-04-29', '2', '1', 'T1', '30001', 'K1 0 18 05'),
  ('WO-0004', '2024-04-30', '2', '2', 'T1', '30001', 'M1 0 16 02'),
  ('WO-0005', '2024-04-20', '3', '1', 'T1', '30001', 'K3 0 15 01');

INSERT INTO ckr_area VALUES
  ('A11', 'WO-0001', 'Kabin Penumpang', 'INTERIOR'),
  ('A12', 'WO-0001', 'Toilet', 'INTERIOR'),
  ('A13', 'WO-0001', 'Dinding Luar', 'EKSTERIOR'),
  ('A21', 'WO-0002', 'Kabin Penumpang', 'INTERIOR'),
  ('A22', 'WO-0002', 'Bordes', 'INTERIOR'),
  ('A31', 'WO-0003', 'Kabin Penumpang', 'INTERIOR'),
  ('A32', 'WO-0003', 'Toilet', 'INTERIOR'),
  ('A41', 'WO-0004', 'Dapur', 'INTERIOR'),
  ('A42', 'WO-0004', 'Dinding Luar', 'EKSTERIOR'),
  ('A51', 'WO-0005', 'Kabin Penumpang', 'INTERIOR');

INSERT INTO ckr_penilaian (idwo, idarea, nip, status, nilai, nip_buat) VALUES
  ('WO-0001', 'A11', '30002', '1', '0', '30001'),
  ('WO-0003', 'A31', '30002', '1', '0', '30001'),
  ('WO-0003', 'A32', '30003', '1', '0', '30001'),
  ('WO-0004', 'A41', '30003', '1', '0', '30001');
