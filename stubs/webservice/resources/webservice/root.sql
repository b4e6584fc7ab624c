-- Stand-in for the app's webservice data behind the login screens and the main menu: employees and
-- their registered phones, the pre-duty questions and answers, the QR places of the cleaning
-- contracts with their tasks, work reports and ratings.

CREATE TABLE versi_aplikasi (versi VARCHAR(10) PRIMARY KEY);
INSERT INTO versi_aplikasi VALUES ('1.7');

-- jenispegawai as CekPassword routes it: otc, k2, cuker; anything else ('biasa') opens the main menu.
-- kd_jab: otc leader '8', otc member '9'; elsewhere '1' worker, '2' supervisor (the only ones who rate).
CREATE TABLE pegawai (
  nip VARCHAR(20) PRIMARY KEY,
  nama VARCHAR(100) NOT NULL,
  password VARCHAR(100),
  jenispegawai VARCHAR(20) NOT NULL,
  kd_jab VARCHAR(5) NOT NULL,
  fullmodul VARCHAR(50) NOT NULL
);
INSERT INTO pegawai VALUES
  ('10001', 'ANDI SETIAWAN', '12345', 'otc', '8', 'ONTRIP CLEANING'),
  ('10002', 'BUDI HARTONO', '12345', 'otc', '9', 'ONTRIP CLEANING'),
  ('10003', 'CITRA LESTARI', '12345', 'otc', '9', 'ONTRIP CLEANING'),
  ('20001', 'DEDI KURNIAWAN', '12345', 'k2', '1', 'KEBERSIHAN-KEINDAHAN'),
  ('30001', 'EKO PRASETYO', '12345', 'cuker', '1', 'CUCI KERETA'),
  ('30002', 'FAJAR NUGROHO', '12345', 'cuker', '1', 'CUCI KERETA'),
  ('30003', 'GITA PERMATA', '12345', 'cuker', '1', 'CUCI KERETA'),
  ('40001', 'HENDRA WIJAYA', '12345', 'biasa', '1', 'UMUM'),
  ('40002', 'INDAH SARI', '12345', 'biasa', '2', 'UMUM'),
  ('40003', 'JOKO SUSILO', '12345', 'biasa', '1', 'UMUM'),
  ('50001', 'KARTIKA DEWI', NULL, 'biasa', '1', 'UMUM');

-- Phones registered per employee (at most 2). 40003 has an account but no phone yet: a new device.
CREATE TABLE perangkat (
  id INT AUTO_INCREMENT PRIMARY KEY,
  nip VARCHAR(20) NOT NULL,
  imei VARCHAR(30) NOT NULL,
  tipe_hp VARCHAR(50),
  merk_hp VARCHAR(50)
);
INSERT INTO perangkat (nip, imei, tipe_hp, merk_hp) VALUES
  ('10001', '352099001761481', 'SM-A105F', 'samsung'),
  ('10002', '352099001761482', 'SM-A105F', 'samsung'),
  ('10003', '352099001761483', 'Redmi 9', 'xiaomi'),
  ('20001', '352099001761484', 'Redmi 9', 'xiaomi'),
  ('30001', '352099001761485', 'CPH2185', 'oppo'),
  ('30002', '352099001761486', 'CPH2185', 'oppo'),
  ('30003', '352099001761487', 'CPH2185', 'oppo'),
  ('40001', '352099001761488', 'SM-A105F', 'samsung'),
  ('40002', '352099001761489', 'Redmi 9', 'xiaomi');

CREATE TABLE pertanyaan (
  id INT PRIMARY KEY,
  pertanyaan VARCHAR(200) NOT NULL,
  nilai_ya INT NOT NULL,
  nilai_tdk INT NOT NULL
);
INSERT INTO pertanyaan VALUES
  (7, 'Apakah anda dalam kondisi sehat hari ini?', 5, 0),
  (8, 'Apakah anda tidur cukup (minimal 6 jam) semalam?', 5, 0),
  (9, 'Apakah anda memakai seragam dan APD lengkap?', 3, 0);

-- The pre-duty answers; an answer dated today means the form is done today.
CREATE TABLE jawaban (
  id INT AUTO_INCREMENT PRIMARY KEY,
  tglassesment TIMESTAMP NOT NULL,
  nip VARCHAR(20) NOT NULL,
  kodeassesment VARCHAR(200) NOT NULL,
  nilaiassesment VARCHAR(200) NOT NULL,
  totalnilai INT NOT NULL
);
INSERT INTO jawaban (tglassesment, nip, kodeassesment, nilaiassesment, totalnilai) VALUES
  (CURRENT_TIMESTAMP, '10001', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '10002', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '10003', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '20001', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '30001', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '30002', '|7|8|9', '|5|5|3', 13),
  (CURRENT_TIMESTAMP, '30003', '|7|8|9', '|5|5|3', 13),
  (DATEADD('DAY', -1, CURRENT_TIMESTAMP), '40001', '|7|9', '|5|3', 8),
  (CURRENT_TIMESTAMP, '40002', '|7|8|9', '|5|5|3', 13);

-- Cleaning contracts; idbor is the main menu's module id.
CREATE TABLE borongan (
  idbor VARCHAR(5) PRIMARY KEY,
  nama_borongan VARCHAR(100) NOT NULL
);
INSERT INTO borongan VALUES
  ('1', 'KEBERSIHAN-KEINDAHAN'),
  ('2', 'CUCI KERETA'),
  ('3', 'ONTRIP CLEANING'),
  ('4', 'CUCI COVER/GORDYN/ROLLER BLIND');

CREATE TABLE tempat (
  idtempat VARCHAR(10) PRIMARY KEY,
  namatempat VARCHAR(100) NOT NULL,
  keterangan VARCHAR(200) NOT NULL
);
INSERT INTO tempat VALUES
  ('R01', 'RUANG TUNGGU UTAMA', 'Stasiun Gambir lantai 2'),
  ('R02', 'TOILET PERON', 'Stasiun Gambir peron 1'),
  ('R03', 'JALUR CUCI 1', 'Depo Jakarta Kota'),
  ('R04', 'GUDANG GORDYN', 'Depo Jakarta Kota');

-- The QR code on a place: kode is the scanned text.
CREATE TABLE qrcode_borongan (
  id INT PRIMARY KEY,
  kode VARCHAR(50) NOT NULL UNIQUE,
  idtempat VARCHAR(10) NOT NULL,
  idbor VARCHAR(5) NOT NULL,
  id_daop VARCHAR(5) NOT NULL,
  id_kode VARCHAR(20) NOT NULL
);
INSERT INTO qrcode_borongan VALUES
  (101, 'QR-K2-GMR-01', 'R01', '1', '1', 'GMR-01'),
  (102, 'QR-K2-GMR-02', 'R02', '1', '1', 'GMR-02'),
  (103, 'QR-CK-JAKK-01', 'R03', '2', '1', 'JAKK-01'),
  (104, 'QR-GR-JAKK-01', 'R04', '4', '1', 'JAKK-02');

CREATE TABLE tugas (
  idtugas INT PRIMARY KEY,
  idtempat VARCHAR(10) NOT NULL,
  namatugas VARCHAR(100) NOT NULL
);
INSERT INTO tugas VALUES
  (1, 'R01', 'Menyapu dan mengepel lantai'),
  (2, 'R01', 'Mengelap kursi tunggu'),
  (3, 'R01', 'Mengosongkan tempat sampah'),
  (4, 'R02', 'Membersihkan kloset dan wastafel'),
  (5, 'R02', 'Mengisi sabun dan tisu'),
  (6, 'R03', 'Mencuci badan kereta'),
  (7, 'R03', 'Membersihkan kaca kereta'),
  (8, 'R04', 'Mencuci gordyn'),
  (9, 'R04', 'Mengganti cover kursi');

-- Work reports: one row per task done.
CREATE TABLE laporan (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idtugas INT NOT NULL,
  nip_petugas VARCHAR(20) NOT NULL,
  id_qrcode INT NOT NULL,
  ket VARCHAR(500) NOT NULL,
  tgllaporan TIMESTAMP NOT NULL
);
INSERT INTO laporan (idtugas, nip_petugas, id_qrcode, ket, tgllaporan) VALUES
  (1, '40001', 101, 'Lantai ruang tunggu bersih', DATEADD('DAY', -1, CURRENT_TIMESTAMP));

-- Supervisors' ratings of tasks.
CREATE TABLE penilaian (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idtugas INT NOT NULL,
  nip VARCHAR(20) NOT NULL,
  kode_qrcode VARCHAR(50) NOT NULL,
  nilai INT NOT NULL,
  ket VARCHAR(500) NOT NULL,
  tglnilai TIMESTAMP NOT NULL
);
