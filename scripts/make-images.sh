#!/bin/bash
# Writes the plain placeholder images that ImageCache loads by name into src/main/assets/images:
# one solid shape each, a colour per family, pressed states (_p) darker, buttons with a word on them.
# Needs ImageMagick's convert.
set -e
D="$(dirname "$0")/../src/main/assets/images"
mkdir -p "$D"
C=/usr/bin/convert
shape() { # name colour size shape
	local d="rectangle 2,2 $(($3-3)),$(($3-3))"
	[ "$4" = circle ] && d="circle $(($3/2)),$(($3/2)) $(($3/2)),2"
	[ "$4" = triangle ] && d="polygon $(($3/2)),2 $(($3-3)),$(($3-3)) 2,$(($3-3))"
	$C -size ${3}x$3 xc:none -fill "$2" -draw "$d" "$D/$1.png"
}
button() { # name colour pressed-colour word
	$C -size 72x40 xc:none -fill "$2" -draw "roundrectangle 1,1 70,38 6,6" -fill white -font DejaVu-Sans-Bold \
		-pointsize 13 -gravity center -annotate 0 "$4" "$D/$1.png"
	$C -size 72x40 xc:none -fill "$3" -draw "roundrectangle 1,1 70,38 6,6" -fill '#ffff80' -font DejaVu-Sans-Bold \
		-pointsize 13 -gravity center -annotate 0 "$4" "$D/$1_p.png"
}
for n in abg cbbg headingbg; do shape $n '#303840' 48 square; done
for n in add atpi bhf dbfr dbfrt del disk dist down dt edde edti gr1 grb2 itvl list logo logo_trainer_uv \
	madl manage mapConfig miniApple nadl nars newDoc nextPage plac pushup redl spd tldl trcdl trdl up updl usdl \
	vodl wadl wcal zoom zoomMinus zoomPlus selectRight walkerLeft walkerRight lblueFrag \
	adl blb blna cart codl crosshair dodl focusMap followMap frdl freeMap fudl fullMap fwdl gpsdl itdl madd osdl \
	quitApplication resetNavigation rout sameWayBack scrdl selectLeft selectSport stdl uadl; do shape $n '#2878c8' 32 square; done
for n in fullMap focusMap followMap freeMap; do shape ${n}_c '#20a040' 32 square; done
for n in zoom mapConfig up down; do shape ${n}_p '#143c64' 32 square; done
shape grb1 '#183058' 32 square; shape grb1black '#000000' 32 square
shape grbRecGreen '#209040' 32 square; shape grbRecOrange '#d07010' 32 square; shape grbRecRed '#c02020' 32 square
shape greenball '#20b040' 16 circle; shape redball '#d02020' 16 circle; shape goalflag '#e0a000' 24 triangle
for n in turnLeft turnRight turnSharpLeft turnSharpRight turnSlightLeft turnSlightRight; do shape $n '#8040c0' 48 triangle; done
for n in CSV GPX HTML KML TML; do shape $n '#607080' 32 square; done
shape cb_on '#20a040' 24 square; shape cb_off '#a0a0a0' 24 square
for i in 0 1 2 3 4 5; do shape ht$i "#$(printf "%02x" $((80+i*35)))2020" 24 circle; done; shape ht_p '#400000' 24 circle
for i in 0 1 3 4; do shape signal$i "#20$(printf "%02x" $((64+i*40)))40" 24 square; done; shape signal_p '#104010' 24 square
for i in 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15; do shape scr$i '#4090a0' 32 square; done; shape scr_p '#204850' 32 square
button startButton '#209040' '#105020' Start
button cobt '#2860a0' '#143050' Menu
button bp '#2860a0' '#143050' Back
button clos '#a03030' '#501818' Close
button left '#505860' '#282c30' '<'
button right '#505860' '#282c30' '>'
button kb_OK '#209040' '#105020' OK
button kb_SHIFT '#505860' '#282c30' Shift
button kb_BACKSPACE '#505860' '#282c30' Del
button kb_CANCEL '#a03030' '#501818' Cancel
for s in ball-playing canoeing climbing cross-country-skiing cycling driving drone-flying fitness-training geocaching \
	golfing hiking ice-skating motorcycling mountainbiking mushing nordic-walking promenading race-biking resting riding \
	rollerblading rowing running sailing sightseeing skiing ski-touring sledding snowboarding snowshoeing soaring \
	spinning stretching swimming walking weightlifting windsurfing default; do
	shape sp_$s '#e07020' 32 circle; shape spr_$s '#f0a060' 32 circle
done
for k in GEN WIK WIK_nearest USR CHK CRS FOD SIG STA PPL UNK CMP BUS CHU ANI BRI CAS HAR HOS AID HOT HUT MUS PEK PRK \
	TRA RST SHO PLA BRN TPA; do shape wp_$k '#c03080' 20 triangle; done
