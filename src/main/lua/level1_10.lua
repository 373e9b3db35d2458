-- Folder 1, level 10: 4 electron(s), a splitting one, target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {2, 138, 233}, score = {2, 24, 48, 96, 4, 5}, clouds = 3,
	{4, 5.79, 2.01, 1.37, 1.79}, {2, 5.17, 2.79, -2.74, 1.59}, {3, 4.55, 2.01, -0.52, -1.25}, {1, 3.92, 2.79}}
